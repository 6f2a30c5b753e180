/*
 * Handles the user events from the fields of a free-form client-to-bank document form shown in a
 * RecyclerView: dictionary picks, date picks, clicks, attachment add, delete and share, and the
 * check before sending. Each handler looks fields up by key in the adapter's FormAdapter map,
 * writes text into the WidgetField models and then calls notifyDataSetChanged so the list redraws.
 * Picking a different sender in the Companies dictionary fills or clears the branch, sets the
 * document date and asks the screen's controller for a new number, which comes back through
 * updateDocumentNumber. The RecyclerView's context is cast to AppCompatActivity and
 * ControllerProvider, so the hosting activity must be both.
 */
package com.valritix.mbcphone.widget.forms;

import app.util.DialogUtils;
import app.util.FieldUtils;
import app.util.FileUtils;
import app.util.ViewTints;
import app.account.PaymentFormatUtils;
import app.account.ValueParser;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.adapters.DocumentEditFormRVAdapter;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.dialogs.DatePickerFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Branch;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Customer;
import com.valritix.mbcphone.structures.DocumentAttachment;
import com.valritix.mbcphone.structures.FunctionalitySettings;
import com.valritix.mbcphone.widget.fields.AttachmentsField;
import com.valritix.mbcphone.widget.fields.BaseFieldView;
import com.valritix.mbcphone.widget.fields.DateSelectField;
import com.valritix.mbcphone.widget.fields.DictionaryFieldView;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import formfields.AttachmentField;

import java.util.Map;

import listeners.AttachmentEventListener;
import listeners.DialogDismissHelper;
import listeners.DictionaryListener;
import app.callbacks.ControllerProvider;
import listeners.FieldEventListener;
import listeners.FieldsListener;
import z0.FormAdapter;

/**
 * Слушатель на события с полей формы Документ клиента в банк.
 */
public class FreeDocumentFieldsListener implements FieldsListener, FieldEventListener, DictionaryListener, AttachmentEventListener {
    /**
     * Keys of the WidgetFields in the adapter's map; lookups are not null-checked, so a form
     * without one of these keys throws a NullPointerException when that field is touched.
     */
    private static final String CUSTOMER_BANK_RECORD_ID_FIELD_NAME = "CustomerBankRecordID";
    private static final String BRANCH_BANK_RECORD_ID_FIELD_NAME = "BranchBankRecordID";
    private static final String MESSAGE_TYPE_ID_FIELD_NAME = "MessageTypeId";
    private static final String MESSAGE_TYPE_FIELD_NAME = "MessageType";
    private static final String MESSAGE_FIELD_NAME = "Message";
    private static final String BRANCH_NAME_FIELD_NAME = "BranchName";
    private static final String SIGN_FOR_MESSAGE_TYPE_FIELD_NAME = "SignForMessageType";
    private static final String DOCUMENT_NUMBER_FIELD_NAME = "DocumentNumber";

    /**
     * Put in front of the original text when replying, so the body starts with a blank line and
     * then a separator line above the old message.
     */
    private static final String REPLY_DIVIDER = "\n= = = =\n";

    /**
     * Source of the form adapter, the field map and the context used for dialogs, resources and
     * the controller.
     */
    private RecyclerView recyclerView;

    /**
     * Used to find customers and their branches, and to tell whether the message type is hidden.
     */
    private ClientProfile bankData;

    /**
     * Флаг возможности редактирования вложений
     */
    private boolean areAttachmentsEditable;

    /**
     * Максимальный суммарный размер вложений в байтах
     */
    private double attachmentsMaxTotalSize;

    /**
     * Reads the size limit from the FreeDocToBank functionality settings once, so later changes to
     * that setting do not affect an existing listener.
     */
    public FreeDocumentFieldsListener(RecyclerView recyclerView, ClientProfile bankData) {
        this.recyclerView = recyclerView;
        this.bankData = bankData;

        FunctionalitySettings settings = MBSClient.getInstance().getAppServices().getFunctionalitySettings();

        //настройка возможности редактирования вложений
        areAttachmentsEditable = true;

        //настройка максимального размера вложений
        String attachmentsSize = settings.getSetting("FreeDocToBank",
                FunctionalitySettings.SettingKey.FREE_DOC_TO_BANK_ATTACHMENTS_MAX_TOTAL_SIZE_KB.toString());
        // A missing or unparsable setting becomes 0.0 and so falls through to the default below.
        Double sizeInKb = ValueParser.parseLocaleDouble(attachmentsSize, 0.0);
        // Only a positive value is used; longValue drops the fraction, so "150" gives 150 * 1024 =
        // 153600 bytes and "2.7" gives 2 * 1024 = 2048.
        if (sizeInKb.compareTo(0.0) > 0) {
            attachmentsMaxTotalSize = sizeInKb.longValue() * 1024;
        } else {
            // Zero, a negative value or an unparsable value gives 20480 bytes, that is 20 KB.
            attachmentsMaxTotalSize = 1024 * 20.0;
        }
    }

    /**
     * Closing a dictionary is handled the same way as picking an item from it.
     */
    @Override
    public void onDictionaryClosed(Bundle data) {
        onDictionaryItemChosen(data);
    }

    @Override
    public void onDictionaryDismissed(Bundle data) {
        DialogDismissHelper.onDismissed(this,data);
    }

    /**
     * Takes the dictionary name and the chosen item's ContentValues out of the result bundle and
     * passes them to dictionaryCallback.
     */
    private void onDictionaryItemChosen(Bundle data) {
        String dictionaryName = data.getString("DictionaryName");
        dictionaryCallback(dictionaryName, data.getParcelable("DictionaryItemData"));
    }


    /**
     * Заполняет поля формы значениями, выбранными в справочнике
     */
    public void dictionaryCallback(String dictionaryLabel, ContentValues values) {

        Map<String, WidgetField> fieldsByName = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        // A label not listed here changes no field and only redraws; a null label makes the String
        // switch throw.
        switch (dictionaryLabel) {
            case "Companies":
                // The old sender is read before it is overwritten, so picking the same sender
                // again keeps the branch, date and number.
                String oldCustomer = fieldsByName.get(CUSTOMER_BANK_RECORD_ID_FIELD_NAME).getText();
                String newCustomer = values.getAsString("Value");
                fieldsByName.get(CUSTOMER_BANK_RECORD_ID_FIELD_NAME).setText(newCustomer);

                if (!newCustomer.equals(oldCustomer)) {
                    Customer curCustomer = bankData.getCustomer(newCustomer);

                    //если есть единственный филиал у клиента, то выбираем и его по умолчанию
                    if (curCustomer.getBranches().size() == 1) {
                        // With exactly one branch it is filled in; with none or several, both
                        // branch fields are cleared.
                        Branch newBranch = curCustomer.getBranches().get(0);
                        fieldsByName.get(BRANCH_BANK_RECORD_ID_FIELD_NAME).setText(newBranch.getBankRecordId());
                        fieldsByName.get(BRANCH_NAME_FIELD_NAME).setText(newBranch.getNameShort());
                    } else {//иначе сбрасываем филиал
                        fieldsByName.get(BRANCH_BANK_RECORD_ID_FIELD_NAME).setText("");
                        fieldsByName.get(BRANCH_NAME_FIELD_NAME).setText("");
                    }

                    //при смене отправителя запрашиваем новый номер документа,
                    // дата документа заполняется до запроса номера
                    fieldsByName.get("DocumentDate").setText(String.valueOf(System.currentTimeMillis()));
                    // The new number arrives later through updateDocumentNumber; the controller
                    // must implement IDocumentEditFormController or the cast fails.
                    Object controller = ((ControllerProvider) recyclerView.getContext()).getController();
                    ((IDocumentEditFormController) controller).requestDocumentNumber();
                }
                break;
            case "Branches":
                // The item's Value is the branch bank record ID and its Description is shown as
                // the branch name.
                String newBranch = values.getAsString("Value");
                fieldsByName.get(BRANCH_BANK_RECORD_ID_FIELD_NAME).setText(newBranch);
                fieldsByName.get(BRANCH_NAME_FIELD_NAME).setText(values.getAsString("Description"));
                break;
            case "MessageType":
                // Copies BankRecordID, Type, Message and Sign from the chosen item, so picking a
                // type replaces any message text already typed.
                fieldsByName.get(MESSAGE_TYPE_ID_FIELD_NAME).setText(values.getAsString("BankRecordID"));
                fieldsByName.get(MESSAGE_TYPE_FIELD_NAME).setText(values.getAsString("Type"));
                fieldsByName.get(MESSAGE_FIELD_NAME).setText(values.getAsString("Message"));
                fieldsByName.get(SIGN_FOR_MESSAGE_TYPE_FIELD_NAME).setText(values.getAsString("Sign"));
                break;
        }
        // Redraws for every label, including unknown ones.
        recyclerView.getAdapter().notifyDataSetChanged();

    }

    @Override
    public void onCallDatePicker(View view) {
        WidgetField field = ((DateSelectField) view).getFormField();

        Bundle args = new Bundle();
        // Field text holds epoch milliseconds as a decimal string; empty text opens the picker
        // with no preset date, and non-numeric text makes Long.valueOf throw
        // NumberFormatException.
        if (!TextUtils.isEmpty(field.getText())) {
            args.putLong("Date", Long.valueOf(field.getText()));
        }
        // onSelectDate finds the target field by the FieldName key in its bundle.
        args.putString("FieldName", field.getName());

        DatePickerFragment datePicker = new DatePickerFragment();
        datePicker.setArguments(args);
        datePicker.setListener(this);
        datePicker.show(((AppCompatActivity) recyclerView.getContext()).getSupportFragmentManager(), "datePicker");

    }

    @Override
    public void updateDocumentNumber(String documentNumber) {
        Map<String, WidgetField> fieldsByName = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        fieldsByName.get(DOCUMENT_NUMBER_FIELD_NAME).setText(documentNumber);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onChange(View view) {
    }


    public void setupFields(boolean isNewDocument, boolean isReply) {
        Map<String, WidgetField> fieldsByName = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        fieldsByName.get(MESSAGE_TYPE_FIELD_NAME).setLabelVisible(true); // принудительно показ заголовка поля

        //ограничения для вложений
        AttachmentField field = (AttachmentField) fieldsByName.get("Attachments");
        // A null attachment list counts as having no attachments.
        boolean hasAttachments = field.getAttachments() != null && field.getAttachments().size() > 0;

        //возможность редактирования вложений
        boolean attachmentsEditable = areAttachmentsEditable || (!isNewDocument && hasAttachments);

        // The constructor sets areAttachmentsEditable to true, so both calls get true and the
        // new-document and has-attachments test does not change the result.
        field.setEditable(areAttachmentsEditable);
        field.setEnabled(attachmentsEditable);
        if (isReply) {
            // добавление в тело сообщения новой информации
            String bodyMessage = fieldsByName.get(MESSAGE_FIELD_NAME).getText();
            // A blank body is left as it is, so no lone separator appears; "Hello" becomes
            // REPLY_DIVIDER followed by "Hello".
            if (!(bodyMessage == null || bodyMessage.trim().isEmpty())) {
                fieldsByName.get(MESSAGE_FIELD_NAME).setText(REPLY_DIVIDER + bodyMessage);
            }
        }
        // On reply the type and branch name are hidden because they come from the conversation
        // being answered.
        fieldsByName.get(MESSAGE_TYPE_FIELD_NAME).setVisible(!isReply); //HIDDEN
        fieldsByName.get(BRANCH_NAME_FIELD_NAME).setVisible(!isReply); //HIDDEN
        fieldsByName.get("Title").setEditable(!isReply); // Тема не редактируется при ответе
        ((DocumentEditFormRVAdapter) this.recyclerView.getAdapter()).rebuildVisibleGroups();
    }


    @Override
    public void onClick(View view) {
        // The field's own click action is passed to ViewTints.invokeMethod together with this
        // listener.
        ViewTints.invokeMethod(this, ((BaseFieldView) view).getFormField().getClickAction());
    }

    @Override
    public void onCallDictionary(View view) {
        DictionaryFieldView dictionaryField = (DictionaryFieldView) view;
        // The field's label is used as the dictionary name, and dictionaryCallback later switches
        // on that same name.
        String dictionaryName = dictionaryField.getFormField().getLabel();
        Bundle arguments = new Bundle();
        arguments.putString("DictionaryName", dictionaryName);

        // Message types and branches are shown only for the sender already chosen, so the sender
        // must be set first for these lists to be filtered.
        if ("MessageType".equals(dictionaryName) || "Branches".equals(dictionaryName)) {
            Map<String, WidgetField> fieldsByName = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
            arguments.putString("CustomerBankRecordId", fieldsByName.get("CustomerBankRecordID").getText());
        }else if ("Companies".equals(dictionaryName)) {
            // The Companies list is opened with the OnlyCustomersWithLicensePay flag set.
            arguments.putBoolean("OnlyCustomersWithLicensePay", true);
        }

        FieldUtils.openDictionary((AppCompatActivity) recyclerView.getContext(), arguments, this, dictionaryField.getFormField());
    }

    /**
     * Sums the sizes of the attachments already added and passes the total with the limit to
     * checkAttachmentsSize; new files are added through addAttachment.
     */
    public void onAddAttachmentClick() {
        FormAdapter formAdapter = (FormAdapter) recyclerView.getAdapter();
        Map<String, WidgetField> fieldsByName = formAdapter.getFieldsByKey();
        AttachmentField field = (AttachmentField) fieldsByName.get("Attachments");

        double totalSize = PaymentFormatUtils.sumFileSizes(field.getAttachments());
        FieldUtils.checkAttachmentsSize((AppCompatActivity) recyclerView.getContext(), totalSize, attachmentsMaxTotalSize);
    }

    @Override
    public void onDeleteButtonClick(View view, final int position) {
        Bundle bundleInfo = new Bundle();
        bundleInfo.putString("Text", recyclerView.getContext().getString(R.string.deleteAttachmentConfirmText));
        // The position is captured when the dialog opens, so it must still point to the same
        // attachment when the user confirms.
        DialogUtils.showBundleDialog((AppCompatActivity) recyclerView.getContext(), bundleInfo, (Bundle bundleResult, boolean isPositiveButton) -> {
            if (isPositiveButton) {
                AttachmentField field = (AttachmentField) ((AttachmentsField) view).getFormField();
                DocumentAttachment attachment = field.getAttachments().get(position);

                // The file at FilePath is deleted before the entry is removed; an empty path skips
                // the file deletion.
                String filePath = attachment.getMetaField("FilePath").getStringValue("");
                if (!TextUtils.isEmpty(filePath)) {
                    FileUtils.deleteFile(filePath);
                }

                field.getAttachments().remove(position);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onActionButtonClick(View view, int position) {
        // Sharing goes through the host's controller, which must be a
        // FreeDocumentEditFormController or the cast fails.
        AttachmentField field = (AttachmentField) ((AttachmentsField) view).getFormField();
        DocumentAttachment attachment = field.getAttachments().get(position);
        FreeDocumentEditFormController controller = (FreeDocumentEditFormController) ((ControllerProvider) this.recyclerView.getContext()).getController();
        controller.shareAttachment(attachment);
    }

    @Override
    public void onSelectDate(Bundle data) {
        String fieldName = data.getString("FieldName");
        WidgetField field = ((FormAdapter<?>) recyclerView.getAdapter()).getFieldsByKey().get(fieldName);
        // A bundle without a Date key gives 0, since Bundle.getLong defaults to 0.
        long dateInMs = data.getLong("Date");
        // An unknown field name is ignored and nothing is redrawn.
        if (field != null) {
            field.setText(String.valueOf(dateInMs));
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    public void addAttachment(String name, String fullName, double size, String uuid) {
        Map<String, WidgetField> fieldsByName = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        AttachmentField field = (AttachmentField) fieldsByName.get("Attachments");

        DocumentAttachment attachment = new DocumentAttachment();
        attachment.setFieldValue("FileName", name);
        attachment.setFieldValue("FileSize", size);
        attachment.setFieldValue("FilePath", fullName);
        attachment.setFieldValue("AttachmentTempID", uuid);

        // Adds to the same list that onAddAttachmentClick sums, so the new file counts toward
        // later size checks.
        field.getAttachments().add(attachment);

        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public boolean checkControls() {
        Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        StringBuilder sb = new StringBuilder();

        //отправитель
        if (TextUtils.isEmpty(fields.get(CUSTOMER_BANK_RECORD_ID_FIELD_NAME).getText())) {
            sb.append(recyclerView.getContext().getString(R.string.SpecifySender));
        }
        //тип сообщения
        if (!this.bankData.getCard().isMessageTypeHidden()) {
            if (TextUtils.isEmpty(fields.get(MESSAGE_TYPE_FIELD_NAME).getText())) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(recyclerView.getContext().getString(R.string.SpecifyMessageType));
            }
        }
        if (sb.length() > 0) {
            DialogUtils.showTooltip((AppCompatActivity) recyclerView.getContext(), sb.toString());
            return false;
        }
        return true;
    }
}
