/*
 * Connects the controls of an invoice edit form, shown in a RecyclerView, to dictionaries, a date
 * picker, a counterpart lookup by INN, a goods editor activity and a final validation. Every read
 * and write goes through the field map of the form adapter, keyed by the field-name constants, and
 * is followed by a refresh of one field or a full notifyDataSetChanged. The fields savedPayerINN
 * and savedTemplateName keep the last values handled, so focus-loss handlers act only on a real
 * change; setupTemplateName must run before onTemplateNameLostFocus to set the saved name.
 * Subclasses supply the NDS setup and the goods NDS and amount calculation run after each goods
 * list change.
 */
package com.valritix.mbcphone.widget.forms;

import app.util.DialogUtils;
import app.util.FieldUtils;
import app.util.TrafficLightHelper;
import app.util.ViewTints;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.account.ValueParser;

import com.valritix.mbcphone.activities.InvoiceGoodsFormActivity;
import com.valritix.mbcphone.adapters.DocumentEditFormRVAdapter;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.dialogs.DatePickerFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.InvoiceGoods;
import com.valritix.mbcphone.view.Keyboard;
import com.valritix.mbcphone.widget.fields.BaseFieldView;
import com.valritix.mbcphone.widget.fields.InvoiceGoodsFieldView;
import com.valritix.mbcphone.widget.fields.model.WidgetField;
import com.valritix.mbcphone.widget.fields.DateSelectField;

import d2.InvoiceGoodsField;

import java.util.Map;

import listeners.AttachmentEventListener;
import listeners.DialogDismissHelper;
import listeners.DocumentLoadListener;
import listeners.DictionaryListener;
import app.callbacks.ControllerProvider;
import listeners.FieldEventListener;
import z0.FormAdapter;
import app.interfaces.ItemChangeListener;
import listeners.DictionaryClosedListener;

public abstract class InvoiceFieldsListener implements DictionaryClosedListener, AttachmentEventListener,
        FieldEventListener, ItemChangeListener, DictionaryListener {

    /**
     * Keys into the adapter's field map; each must match a field name in the form, or the map
     * lookups below return null.
     */
    protected static final String PAYER_FIELD_NAME = "PayerName";
    protected static final String PAYER_INN_FIELD_NAME = "PayerINN";
    protected static final String PAYER_KPP_FIELD_NAME = "PayerKPP";
    protected static final String PAYER_LEGAL_ADDRESS_FIELD_NAME = "PayerJurAddress";
    protected static final String INVOICE_GOODS_FIELD_NAME = "Products";
    protected static final String ADD_AS_TEMPLATE_FIELD_NAME = "SaveTemplate";
    protected static final String TEMPLATE_NAME_FIELD_NAME = "TemplateName";
    protected static final String DOCUMENT_NUMBER_FIELD_NAME = "DocumentNumber";
    protected static final String AMOUNT_FIELD_NAME = "DocSum";

    protected RecyclerView recyclerView;

    /**
     * INN last copied from the form by savePayerINN; it starts as null, so the first check always
     * counts as a change.
     */
    protected String savedPayerINN;
    /**
     * Template name last copied by saveTemplateName; compared on focus loss to spot the user
     * clearing the name.
     */
    protected String savedTemplateName;

    /**
     * Both are run after every add, replace or delete in the goods list, calculation first.
     */
    protected abstract void setupNDS();
    protected abstract void calcGoodsNDSAndAmount();

    protected ClientProfile bankData;

    public InvoiceFieldsListener(RecyclerView recyclerView, ClientProfile bankData) {
        this.recyclerView = recyclerView;
        this.bankData = bankData;
    }

    /**
     * The bundle carries either a chosen dictionary row under DictionaryItemData or free text with
     * the target FieldName; a bundle with neither changes nothing.
     */
    @Override
    public void onDictionaryClosed(Bundle bundle) {
        if(bundle.containsKey("DictionaryItemData")) {
            onDictionaryItemChosen(bundle);
        } else {
            if (bundle.containsKey("Text") && bundle.containsKey("FieldName")) {
                Map<String, WidgetField> dataMap = ((FormAdapter)recyclerView.getAdapter()).getFieldsMap();
                String fieldName = bundle.getString("FieldName");
                String text = bundle.getString("Text");
                dataMap.get(fieldName).setText(text);
                // Typed text has no dictionary title, so any old title is cleared.
                dataMap.get(fieldName).setTitle("");
                ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(dataMap.get(fieldName));
            }
        }
    }

    @Override
    public void onDictionaryDismissed(Bundle arguments) {
        DialogDismissHelper.onDictionaryDismissed(this, arguments);
    }

    /**
     * Stores the picked date as the decimal string of the long, which onCallDatePicker parses back
     * with Long.valueOf; an unknown field name is ignored.
     */
    @Override
    public void onSelectDate(Bundle bundle) {
        String fieldName = bundle.getString("FieldName");
        long date = bundle.getLong("Date");
        Map<String, WidgetField> dataMap = ((FormAdapter)recyclerView.getAdapter()).getFieldsMap();
        WidgetField widgetField = dataMap.get(fieldName);
        if(widgetField != null) {
            widgetField.setText(String.valueOf(date));
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * The name of the method to run comes from the field's configuration, not from the view, and
     * is passed with this listener to ViewTints.invokeMethod.
     */
    @Override
    public void onClick(View v) {
        ViewTints.invokeMethod(this, ((BaseFieldView) v).getFormField().getClickAction());
    }

    @Override
    public void onLostFocus(View v) {
        ViewTints.invokeMethod(this, ((BaseFieldView) v).getFormField().getDataSource());
    }

    @Override
    public void onChange(View v) {
        ViewTints.invokeMethod(this, ((BaseFieldView) v).getFormField().getChangeHandler());
    }

    /**
     * The field's label serves as the dictionary name; the result returns through
     * onDictionaryClosed.
     */
    @Override
    public void onCallDictionary(View view) {
        String dictionaryName = ((BaseFieldView) view).getFormField().getLabel();
        String fieldName = ((BaseFieldView) view).getFormField().getName();
        Bundle bundle = new Bundle();
        bundle.putString("DictionaryName", dictionaryName);
        bundle.putString("FieldName", fieldName);
        FieldUtils.openDictionary((AppCompatActivity) recyclerView.getContext(),
                bundle, this, ((BaseFieldView) view).getFormField());
    }

    @Override
    public void onCallDatePicker(View view) {
        WidgetField formField = ((DateSelectField) view).getFormField();
        Bundle bundle = new Bundle();
        // An empty field sends no Date, leaving the picker's initial date up to the fragment.
        if(!TextUtils.isEmpty(formField.getText()))
            bundle.putLong("Date", Long.valueOf(formField.getText()));
        bundle.putString("FieldName", formField.getName());
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setArguments(bundle);
        fragment.setListener(this);
        fragment.show(((AppCompatActivity)recyclerView.getContext()).getSupportFragmentManager(), "datePicker");
    }


    /**
     * The template-name field is shown only when SaveTemplate holds exactly "1"; any other text,
     * null included, hides it. Visible groups are rebuilt before the field is refreshed.
     */
    public void onAddAsTemplateStateChange() {
        Map<String, WidgetField> data = ((FormAdapter)recyclerView.getAdapter()).getFieldsMap();
        boolean isVisible = "1".equals(data.get(ADD_AS_TEMPLATE_FIELD_NAME).getText());
        data.get(TEMPLATE_NAME_FIELD_NAME).setLabelVisible(isVisible);
        ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).rebuildVisibleGroups();
        ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(data.get(TEMPLATE_NAME_FIELD_NAME));
    }

    /**
     * Only RemoteCorresp rows fill the form, copying INN, KPP and short name, plus the legal
     * address when that field is visible; any other dictionary name just triggers the full
     * refresh.
     */
    protected void dictionaryCallback(String dictionaryName, ContentValues data) {
        Map<String, WidgetField> dataMap = ((FormAdapter)recyclerView.getAdapter()).getFieldsMap();
        switch (dictionaryName) {
            case "RemoteCorresp":
                dataMap.get(PAYER_INN_FIELD_NAME).setText(data.getAsString("INN"));
                dataMap.get(PAYER_KPP_FIELD_NAME).setText(data.getAsString("FiscalReasonCode"));
                dataMap.get(PAYER_FIELD_NAME).setText(data.getAsString("NameShort"));
                if(dataMap.get(PAYER_LEGAL_ADDRESS_FIELD_NAME).isLabelVisible())
                    dataMap.get(PAYER_LEGAL_ADDRESS_FIELD_NAME).setText(data.getAsString("LegalAddress"));
                // Choosing a counterpart can change the INN, so the central lookup may start here.
                loadPayerDataIfNeeded();
                break;
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Compares the current INN text with the saved one; after savePayerINN the same text no longer
     * counts as changed.
     */
    protected boolean isPayerINNChanged() {
        String payerINN = ((FormAdapter<?>)recyclerView.getAdapter()).getFieldsMap().get(PAYER_INN_FIELD_NAME).getText();
        return !payerINN.equals(savedPayerINN);
    }

    /**
     * The INN is saved before the length check, so an invalid value is not checked again until it
     * changes. The check reads as empty OR (length not 10 AND not 12): "7707083893" (10 digits)
     * starts a request, an 11-character INN does not. The data returns through
     * onContractorDataReceived.
     */
    protected void loadPayerDataIfNeeded() {
        /* если доступно централизованное получение данных контрагента и ИНН изменен */
        if(!TrafficLightHelper.canUseTrafficLight()) return;
        if(isPayerINNChanged()) {
            savePayerINN();
            if(TextUtils.isEmpty(savedPayerINN) || savedPayerINN.length() != 10 && savedPayerINN.length() != 12) return; //ИНН не указан или имеет неправильную длину
            DocumentLoadListener controller = (DocumentLoadListener) ((ControllerProvider)recyclerView.getContext()).getController();
            controller.requestCounterpartData(savedPayerINN);
        }
    }

    public void onPayerINNLostFocus() {
        loadPayerDataIfNeeded();
    }

    public void setupLegalAddressVisibility() {
        // Whether the legal-address field is shown comes from the server setting, which
        // dictionaryCallback and setPayerData then respect.
        boolean isInnerDocument = MBSClient.getInstance().getAppServices().getServerSettings().isCounterpartLegalAddressRequired();
        ((WidgetField)((FormAdapter)recyclerView.getAdapter()).getFieldsMap().get(PAYER_LEGAL_ADDRESS_FIELD_NAME))
         .setLabelVisible(isInnerDocument);
    }

    /**
     * The activity hosting the list must provide a controller of this type; the number returns
     * through updateDocumentNumber.
     */
    public void requestDocumentNumber() {
        IDocumentEditFormController controller = (IDocumentEditFormController)((ControllerProvider)recyclerView
                .getContext()).getController();
        controller.requestDocumentNumber();
    }

    @Override
    public void updateDocumentNumber(String docNumber) {
        ((FormAdapter<?>) recyclerView.getAdapter()).getFieldsMap().get(DOCUMENT_NUMBER_FIELD_NAME).setText(docNumber);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * If name and KPP are both empty, the received data fills them without asking; if both already
     * equal the received values, nothing happens; otherwise the user is asked first. Missing Name
     * or KPP compare as "".
     */
    public void onContractorDataReceived(Bundle contragentInfo) {
        Map<String, WidgetField> dataMap = ((FormAdapter)recyclerView.getAdapter()).getFieldsMap();
        String payerName = contragentInfo.getString("Name", "");
        String payerKPP = contragentInfo.getString("KPP", "");
        if(TextUtils.isEmpty(dataMap.get(PAYER_FIELD_NAME).getText())
                && TextUtils.isEmpty(dataMap.get(PAYER_KPP_FIELD_NAME).getText())) {
            setPayerData(contragentInfo);
            return;
        }

        if(payerName.equals(dataMap.get(PAYER_FIELD_NAME).getText())
                && payerKPP.equals(dataMap.get(PAYER_KPP_FIELD_NAME).getText()))
            return;

        String payerINN = dataMap.get(PAYER_INN_FIELD_NAME).getText();
        Bundle dialogBundle = new Bundle();
        dialogBundle.putString("Text", recyclerView.getContext()
                .getString(R.string.change_contractor_data_confirm_text, payerINN, payerName, payerKPP));
        // The received values go into the dialog bundle so the confirm callback gets them back as
        // args for setPayerData.
        dialogBundle.putAll(contragentInfo);
        DialogUtils.showBundleDialog((AppCompatActivity) recyclerView.getContext(), dialogBundle, (args, confirmed) -> {
            if(confirmed) {
                setPayerData(args);
            }
        });
    }

    private void onDictionaryItemChosen(Bundle bundle) {
        dictionaryCallback(bundle.getString("DictionaryName"),
                (ContentValues) bundle.getParcelable("DictionaryItemData"));
    }

    /**
     * Unlike onContractorDataReceived, missing keys here give null text.
     */
    private void setPayerData(Bundle contragentInfo) {
        String payerName = contragentInfo.getString("Name");
        String payerKPP = contragentInfo.getString("KPP");
        String payerLegalAddress = contragentInfo.getString("ADDRESS");
        Map<String, WidgetField> dataMap = ((FormAdapter)recyclerView.getAdapter()).getFieldsMap();
        dataMap.get(PAYER_FIELD_NAME).setText(payerName);
        dataMap.get(PAYER_KPP_FIELD_NAME).setText(payerKPP);
        if(dataMap.get(PAYER_LEGAL_ADDRESS_FIELD_NAME).isLabelVisible())
            dataMap.get(PAYER_LEGAL_ADDRESS_FIELD_NAME).setText(payerLegalAddress);
        // The focused field name is read before the three refreshes; when one exists, that field
        // is flagged with setMultiSelect(true) and refreshed again.
        String currentFocusedField = Keyboard.getFocusedFieldName((Activity) recyclerView.getContext());

        ((DocumentEditFormRVAdapter) recyclerView.getAdapter()).refreshField(dataMap.get(PAYER_FIELD_NAME));
        ((DocumentEditFormRVAdapter) recyclerView.getAdapter()).refreshField(dataMap.get(PAYER_KPP_FIELD_NAME));
        ((DocumentEditFormRVAdapter) recyclerView.getAdapter()).refreshField(dataMap.get(PAYER_LEGAL_ADDRESS_FIELD_NAME));

        if(!TextUtils.isEmpty(currentFocusedField)) {
            dataMap.get(currentFocusedField).setMultiSelect(true);
            ((DocumentEditFormRVAdapter) recyclerView.getAdapter())
                    .refreshField(dataMap.get(currentFocusedField));
        }
    }

    /**
     * No Position extra is sent, so onChangeItem will append the returned goods; request code 75
     * is shared with the edit path.
     */
    public void addInvoiceGoods() {
        Intent intent = new Intent(recyclerView.getContext(), InvoiceGoodsFormActivity.class);
        intent.putExtras(((Activity)recyclerView.getContext()).getIntent().getExtras());
        ((Activity)recyclerView.getContext()).startActivityForResult(intent, 75);
    }

    @Override
    public void onActionButtonClick(View view, final int position) {
        InvoiceGoodsFieldView fieldView = (InvoiceGoodsFieldView) view;
        InvoiceGoodsField field = (InvoiceGoodsField) fieldView.getFormField();
        final InvoiceGoods invoiceGoods = field.getGoods().get(position);

        Intent intent = new Intent(recyclerView.getContext(), InvoiceGoodsFormActivity.class);
        intent.putExtra("Position", position);
        intent.putExtra("DATA", invoiceGoods);
        intent.putExtras(((Activity)recyclerView.getContext()).getIntent().getExtras());
        ((Activity)recyclerView.getContext()).startActivityForResult(intent, 75);
    }

    /**
     * The row is removed only once the user confirms, at the position captured when the button was
     * pressed, then totals and NDS are recomputed.
     */
    @Override
    public void onDeleteButtonClick(final View view, final int position) {
        Bundle bundle = new Bundle();
        bundle.putString("Text", recyclerView.getContext().getString(R.string.delete_goods_confirm_text));
        DialogUtils.showBundleDialog((AppCompatActivity)recyclerView.getContext(), bundle, (args, confirmed) -> {
            if(confirmed) {
                InvoiceGoodsFieldView fieldView = (InvoiceGoodsFieldView) view;
                ((InvoiceGoodsField) fieldView.getFormField()).getGoods().remove(position);
                calcGoodsNDSAndAmount();
                setupNDS();
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });
    }

    /**
     * A Position key means the editor changed an existing row, and its goods replace that index;
     * without it the goods are appended.
     */
    @Override
    public void onChangeItem(Bundle data) {
        boolean addNewRecord = !data.containsKey("Position");
        Map<String, WidgetField> dataMap = ((FormAdapter) recyclerView.getAdapter()).getFieldsMap();
        InvoiceGoodsField field = (InvoiceGoodsField) dataMap.get(INVOICE_GOODS_FIELD_NAME);
        InvoiceGoods goodsData = data.getParcelable("DATA");

        if(addNewRecord) {
            field.getGoods().add(goodsData);
        } else {
            int position = data.getInt("Position");
            field.getGoods().set(position, goodsData);
        }

        calcGoodsNDSAndAmount();
        setupNDS();
        recyclerView.getAdapter().notifyDataSetChanged();
    }


    /**
     * Needs savedTemplateName to be non-null, which setupTemplateName ensures. Clearing a name
     * that was set, e.g. saved "Monthly" and now "", unchecks SaveTemplate and hides the name
     * field; any other change only updates the saved name.
     */
    public void onTemplateNameLostFocus() {
        Map<String, WidgetField> dataMap = ((FormAdapter)recyclerView.getAdapter()).getFieldsMap();
        String currentName = dataMap.get(TEMPLATE_NAME_FIELD_NAME).getText();
        if(!savedTemplateName.equals(currentName)) {
            if(!TextUtils.isEmpty(savedTemplateName) && TextUtils.isEmpty(currentName)) {
                dataMap.get(ADD_AS_TEMPLATE_FIELD_NAME).setText("0");
                ((DocumentEditFormRVAdapter) recyclerView.getAdapter())
                        .refreshField(dataMap.get(ADD_AS_TEMPLATE_FIELD_NAME));
                onAddAsTemplateStateChange();
            }
            saveTemplateName();
        }
    }

    /**
     * Sets the name field's visibility from the checkbox, then records the starting name for later
     * focus-loss checks.
     */
    public void setupTemplateName() {
        onAddAsTemplateStateChange();
        saveTemplateName();
    }

    private void saveTemplateName() {
        Map<String, WidgetField> dataMap = ((FormAdapter)recyclerView.getAdapter()).getFieldsMap();
        savedTemplateName = dataMap.get(TEMPLATE_NAME_FIELD_NAME).getText();
    }

    /**
     * Public so a caller can set the base INN; loadPayerDataIfNeeded also calls it before each
     * lookup.
     */
    public void savePayerINN() {
        Map<String, WidgetField> dataMap = ((FormAdapter)recyclerView.getAdapter()).getFieldsMap();
        savedPayerINN = dataMap.get(PAYER_INN_FIELD_NAME).getText();
    }


    /**
     * Collects every error before showing any: an amount that parses to 0, or does not parse and
     * so falls back to 0, and a checked SaveTemplate with an empty name. Messages are joined with
     * newlines and shown as a tooltip, and false is returned.
     */
    @Override
    public boolean checkControls() {
        Map<String, WidgetField> dataMap = ((FormAdapter)recyclerView.getAdapter()).getFieldsMap();
        StringBuilder errorMessage = new StringBuilder();
        String amount = dataMap.get(AMOUNT_FIELD_NAME).getText();
        if (ValueParser.asDouble(amount, 0d).equals(0d))
            errorMessage.append(recyclerView.getContext().getString(R.string.document_has_zero_amount_error));

        boolean isAddAsTemplate  = "1".equals(dataMap.get(ADD_AS_TEMPLATE_FIELD_NAME).getText());
        boolean isTemplateNameEmpty = TextUtils.isEmpty(dataMap.get(TEMPLATE_NAME_FIELD_NAME).getText());
        if (isAddAsTemplate && isTemplateNameEmpty) {
            if (errorMessage.length() > 0) {
                errorMessage.append("\n");
            }
            errorMessage.append(recyclerView.getContext().getString(R.string.template_name_is_empty));
        }

        if (errorMessage.length() > 0) {
            DialogUtils.showTooltip((AppCompatActivity)recyclerView.getContext(), errorMessage.toString());
            return false;
        }
        return true;
    }

}
