/*
 * Builds the edit form for a payment order. buildForm asks the document for the field layout named
 * after its payment type and copies the document's values into the fields, including payer and
 * receiver account data. It then binds the fields to a RecyclerView through
 * DocumentEditFormRVAdapter. A new PaymentFieldsListener is created on each build and called in a
 * fixed sequence to set visibility and defaults, which differ by payment type (1, 2, 3 or other)
 * and by action name. Later validation messages are copied onto the adapter's fields by
 * onValidationResult. formView must be set before buildForm, and receiver check data must be set
 * before it to be restored.
 */
package com.valritix.mbcphone.widget.forms;

import app.account.AccountUtils;
import app.account.AmountTextFormatter;
import app.account.PaymentFormatUtils;
import app.account.ValueParser;
import formfields.AccountFormField;
import app.util.FieldUtils;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.adapters.DocumentEditFormRVAdapter;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseDocument;
import com.valritix.mbcphone.structures.BaseStructure;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.MessageGroups;
import com.valritix.mbcphone.structures.PaymentOrder;
import com.valritix.mbcphone.widget.fields.model.DefaultFieldValidator;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import java.util.Map;
import java.util.SortedMap;

/**
 * Билдер формы редактирования платежного поручения.
 */
public class PaymentEditFormBuilder extends DocumentEditFormBuilder {

    /**
     * True when PaymentFormatUtils counts more than one branch for the current customer. It is
     * computed once in the constructor, so a later change of current customer is not reflected. It
     * is passed to PaymentFieldsListener and enables BIC selection for type 1 payments.
     */
    private boolean areDifferentBICsAvailable;
    private ClientProfile bankData;
    /**
     * Null when the profile's card reports isUnlimited(), otherwise one DefaultFieldValidator
     * instance. syncFormFieldWithStructure sets this value, null included, on every field it
     * syncs.
     */
    private DefaultFieldValidator fieldValidator;
    /**
     * Replaced on every successful buildForm; getFieldsListener returns null until the first build
     * that finds a layout.
     */
    private PaymentFieldsListener fieldsListener;
    /**
     * Read only inside buildForm, for payment types other than 1 and only under the listed action
     * names, so setReceiverCheckData has to be called before buildForm.
     */
    private Bundle receiverCheckData;

    public PaymentEditFormBuilder(ClientProfile bankData) {
        this.bankData = bankData;
        areDifferentBICsAvailable = PaymentFormatUtils.countBranches(AccountUtils.getCurrentCustomerId()) > 1;
        fieldValidator = !bankData.getCard().isUnlimited() ? new DefaultFieldValidator() : null;
    }

    /**
     * Заполняет данные счета по его идентификатору, если поле является полем счета и идентификатор задан.
     */
    private void fillAccountDataIfNeeded(WidgetField field, String accountId, int paymentType) {
        // A null field, when the key is absent from the layout map, also fails instanceof and
        // returns here.
        if (!(field instanceof AccountFormField)) {
            return;
        }

        // A null or empty id means no account is chosen, so the field keeps what the base copy put
        // into it.
        if (TextUtils.isEmpty(accountId)) {
            return;
        }

        // выбор БИК доступен только для платежа себе
        boolean enableBICsSelection = paymentType == 1 &&
                areDifferentBICsAvailable;

        FieldUtils.fillAccountFields((AccountFormField) field, ValueParser.parseLocaleInt(accountId, 0),
                enableBICsSelection);
    }

    /**
     * Any type other than 1 or 3, including 2, gets the contractor title. This needs formView to
     * be set, since the string comes from its Context.
     */
    private String getNewPaymentTitle(int paymentType) {
        int titleResId;
        // 1 - платеж себе, 3 - платеж в бюджет, остальные - платеж контрагенту
        switch (paymentType) {
            case 1:
                titleResId = R.string.new_payment_to_myself_title;
                break;

            case 3:
                titleResId = R.string.new_payment_to_budget_title;
                break;

            default:
                titleResId = R.string.new_payment_to_contractor_title;
        }
        return formView.getContext().getString(titleResId);
    }

    private void setupActionBarTitle(int paymentType) {
        // The cast requires formView's context to be the Activity itself; the title view is looked
        // up inside that activity's appbar view.
        View appBar = ((Activity) formView.getContext()).findViewById(R.id.appbar);
        TextView title = appBar.findViewById(R.id.title);
        title.setText(getNewPaymentTitle(paymentType));
    }

    @Override
    public void buildForm(BaseDocument document, String actionName) {
        // The cast limits buildForm to PaymentOrder documents. The layout key joins the prefix and
        // the type, so type 3 requests "editForm_3". formData.first is the sorted group map given
        // to the adapter, and formData.second maps field keys to WidgetField.
        PaymentOrder paymentOrder = (PaymentOrder) document;
        Pair formData =
                document.buildFieldGroups("editForm_" + paymentOrder.getPaymentType());
        // No layout for this type: nothing is bound, and fieldsListener keeps its previous value.
        if (formData == null) {
            return;
        }

        // Values are copied before the adapter receives the map, so its first bind already shows
        // document data.
        syncFormDataWithStructure((Map) formData.second, document);
        // The fields picked from a dictionary are marked visible, as the forms built in code mark
        // theirs: the dictionary fields (the receiver bank's BIC, the budget details), the value
        // lists (the VAT rate, the tax payment type and its period's parts, whose buttons take a
        // tap only then), and the
        // receiver account of a transfer between own accounts when more than the payer's other
        // account can receive it.
        Map<String, WidgetField> picked = (Map<String, WidgetField>) formData.second;
        for (WidgetField field : picked.values()) {
            if (field.getType() == WidgetField.WidgetType.DICTIONARY
                    || field.getType() == WidgetField.WidgetType.VALUES_LIST) {
                field.setVisible(true);
            }
        }
        // The visibility rule counts the current customer's RUR accounts under the filter {0, 4}
        // and needs a count above 2. For example, 3 accounts show the field and 2 hide it. The
        // type 1 layout must contain "ReceiverAccount", or get() returns null here.
        if (paymentOrder.getPaymentType() == 1) {
            picked.get("ReceiverAccount").setVisible(bankData.getRurAccounts(AccountUtils.getCurrentCustomerId(),
                    new int[]{0, 4}).size() > 2);
        }

        RecyclerView recyclerView = formView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(formView.getContext()));

        // The listener is attached to the adapter before setData and setAdapter, so field events
        // from the bound form always reach it.
        fieldsListener = new PaymentFieldsListener(recyclerView, bankData, areDifferentBICsAvailable);
        DocumentEditFormRVAdapter formAdapter = new DocumentEditFormRVAdapter();
        formAdapter.setFieldEventListener(fieldsListener);
        formAdapter.setData((SortedMap) formData.first, (Map) formData.second);
        recyclerView.setAdapter(formAdapter);

        //setup hidden/visible fields
        if (paymentOrder.getPaymentType() != 1) {

            // All setup calls come after setAdapter; the single refreshData at the end redraws
            // once they are all done.
            fieldsListener.setupNDS();
            // The flag is true for every action except EDIT and ADD: NEW gives true and EDIT gives
            // false. Type 1 payments always pass false.
            fieldsListener.setupPayer(!"EDIT".equals(actionName) &&
                    !"ADD".equals(actionName));
            if ("NEW".equals(actionName) ||
                    "ADD".equals(actionName) ||
                    "EDIT".equals(actionName) ||
                    "NEW_FROM_TEMPLATE".equals(actionName) ||
                    "REPEAT_PAYMENT".equals(actionName) ||
                    "BACK_PAYMENT".equals(actionName) ||
                    "NEW_FROM_PHOTO".equals(actionName)) {

            /*
            * Сохраняем значение ИНН получателя при инициализации формы.
            *
            * ИНН сохраняется и при первом создании, и при действии "Добавить",
            * и при редактировании существующего документа, и при применении шаблона, и при создании
            * платежа по аналогии, и при обратном платеже, и при создании по фото.
            * */
                fieldsListener.saveReceiverINN();

                // Восстанавливаем индикатор проверки получателя, если данные проверки заданы
                if (receiverCheckData != null) {
                    // The stored check result is handed back to the listener, which shows it again
                    // on the rebuilt form.
                    fieldsListener.setTrafficLight(receiverCheckData);
                }

                // Устанавливаем значение НДС по умолчанию
                if (Double.valueOf(paymentOrder.getNds().doubleValue()).equals(0d) ||
                        "NEW_FROM_PHOTO".equals(actionName)) {
                    // fromScratch is always false for EDIT. For other actions it is true only when
                    // the document has no meta fields: NEW on an empty document gives true, and
                    // NEW_FROM_TEMPLATE with filled meta fields gives false.
                    boolean fromScratch = !"EDIT".equals(actionName) ?
                            document.getMetaFields().isEmpty() : false;
                    // This runs when the stored NDS equals 0 or the action is NEW_FROM_PHOTO,
                    // whatever NDS the photo supplied.
                    fieldsListener.calcNDSAndFillFields(false, fromScratch);
                }
                // saveNDS runs for every listed action, whether or not the default was
                // recalculated just above.
                fieldsListener.saveNDS();
            }
        } else {
            fieldsListener.setupPayer(false);
        }
        if (paymentOrder.getPaymentType() != 1) {
            fieldsListener.setupReceiverBank();
            // When the listener reports the field hidden, its value is cleared in the document so
            // no hidden value is kept.
            if (!fieldsListener.setupReserv23Visibility()) {
                paymentOrder.setReserv23("");
            }

            fieldsListener.setupContractorNotification();
        }

        // This check runs for every payment type, unlike the receiver bank and contractor setup
        // above.
        if (!fieldsListener.setupOperCodeVisibility()) {
            paymentOrder.setOperCode("");
        }

        fieldsListener.setupTemplateName();

        // только для бюджетных платежей
        if (paymentOrder.getPaymentType() == 3) {
            fieldsListener.setupTax();
            fieldsListener.setupDocDateParam();

            // The payer INN as loaded is stored before setupPayerINN runs, which keeps the order
            // of these two calls fixed.
            fieldsListener.setOriginalPayerINN(paymentOrder.getPayerInn());
            fieldsListener.setupPayerINN();
        }

        // только для платежей ЖКУ
        if (paymentOrder.getPaymentType() == 2) {
            fieldsListener.setupZHKUBtnVisibility();
            // Type 2 clears every budget-related value on the document: the code fields, tax
            // period parts, document date and number parts, payment ground and income type.
            paymentOrder.setCbcCode("");
            paymentOrder.setOkatoCode("");
            paymentOrder.setStat1256("");
            paymentOrder.setTaxPeriodParam1("");
            paymentOrder.setTaxPeriodParam2("");
            paymentOrder.setTaxPeriodParam3("");
            paymentOrder.setDocDateParam1("");
            paymentOrder.setDocDateParam2("");
            paymentOrder.setDocDateParam3("");
            paymentOrder.setDocNumParam1("");
            paymentOrder.setDocNumParam2("");
            paymentOrder.setPayGrndParam("");
            paymentOrder.setIncomeTypeCode("");
            // This runs after IncomeTypeCode was cleared just above, with the document date as its
            // input.
            fieldsListener.setupIncomeTypeCodeVisibility(document.getDocumentDate());
        }

        // One redraw after all listener setup, so the list shows the final visibility and values.
        formAdapter.refreshData();
        setupActionBarTitle(paymentOrder.getPaymentType());
    }

    @Override
    public PaymentFieldsListener getFieldsListener() {
        return fieldsListener;
    }

    @Override
    public View getFormView() {
        return formView;
    }

    @Override
    protected boolean isAmountField(WidgetField widgetField) {
        // Both Amount and NDS are reported to the base class as amount fields.
        return "Amount".equals(widgetField.getName()) ||
                "NDS".equals(widgetField.getName());
    }

    /**
     * Выполняется при получении результата проверки достоверности поля.
     *
     * @param messages результат проверки
     */
    public void onValidationResult(MessageGroups messages) {
        if (messages == null) {
            return;
        }

        // The adapter is read back from the RecyclerView, so a validation result must not arrive
        // before buildForm has attached one.
        RecyclerView recyclerView = formView.findViewById(R.id.recyclerView);
        DocumentEditFormRVAdapter adapter = (DocumentEditFormRVAdapter) recyclerView.getAdapter();

        // получение ссылок на поля по идентификаторам
        Map<String, WidgetField> fieldsByKey = adapter.getFieldsByKey();

        //перенос выявленных ошибок в валидации полей платежа в поля формы
        syncFormDataWithValidationResult(fieldsByKey, messages);
        // The redraw makes the error states copied onto the fields visible.
        adapter.refreshData();
    }

    @Override
    public void setFormView(View formView) {
        this.formView = formView;
    }

    public void setReceiverCheckData(Bundle checkData) {
        receiverCheckData = checkData;
    }

    @Override
    protected void setupAmountField(WidgetField field) {
        // The icon is always the sign for "RUR", whatever field is passed.
        field.setIconName(AmountTextFormatter.currencySign("RUR"));
    }

    @Override
    protected void syncFormDataWithStructure(Map<String, WidgetField> fields, BaseStructure metaDataStructure) {
        // The base copy runs first, so the account filling below works on fields that already hold
        // the copied values.
        super.syncFormDataWithStructure(fields, metaDataStructure);
        // После копирования данных требуется заполнить данные о счетах плательщика и получателя.
        WidgetField payer = fields.get("PayerAccount");
        // getMetaField is dereferenced without a check, so the structure must define
        // "PayerAccountId", and likewise "ReceiverAccountId" below.
        String payerAccountId = metaDataStructure.getMetaField("PayerAccountId")
                .getStringValue("");
        PaymentOrder paymentOrder = (PaymentOrder) metaDataStructure;
        fillAccountDataIfNeeded(payer, payerAccountId, paymentOrder.getPaymentType());

        WidgetField receiver = fields.get("ReceiverAccount");
        String receiverAccountId = metaDataStructure.getMetaField("ReceiverAccountId")
                .getStringValue("");
        fillAccountDataIfNeeded(receiver, receiverAccountId, paymentOrder.getPaymentType());
    }

    @Override
    protected void syncFormFieldWithStructure(WidgetField formField,
            BaseStructure metaDataStructure) {
        // The validator is set before the base sync, so it is in place when the value is copied.
        // With an unlimited card this sets null.
        formField.setValidator(fieldValidator);
        super.syncFormFieldWithStructure(formField, metaDataStructure);
    }
}
