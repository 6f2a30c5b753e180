/*
 * Validates and fills the statement distribution form whose fields live in a FormAdapter attached
 * to the RecyclerView. A dictionary pick goes out through onCallDictionary and comes back through
 * onDictionaryClosed. dictionaryCallback then writes it into a paired code and description field
 * and refreshes the list. checkFields runs the value checks and shows a tooltip with the first
 * failing message. Fields are looked up through getFieldsByKey on each call, so the adapter must
 * be a FormAdapter holding the named fields.
 */
package com.valritix.mbcphone.widget.forms;

import app.util.DialogUtils;
import app.util.FieldUtils;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.widget.fields.BaseFieldView;
import com.valritix.mbcphone.widget.fields.DictionaryFieldView;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import java.util.Map;

import listeners.DialogDismissHelper;
import listeners.DictionaryListener;
import listeners.FieldsListener;
import z0.FormAdapter;

/**
 * Обработчик событий полей формы создания или редактирования поручения.<br>
 * Данный класс не финальный и может иметь наследников.
 */
public class StatementDistributionFieldsListener
        implements FieldsListener, DictionaryListener {
    /**
     * Keys of the form fields in the adapter map. The view form controller also reads the email
     * and code keys from the saved document's meta fields.
     */
    public static final String EMAIL_FIELD_NAME = "ExportEmail";
    public static final String PERIOD_FIELD_NAME = "ExportPeriod";
    public static final String PERIOD_CODE_FIELD_NAME = "ExportPeriodCode";
    public static final String FORMAT_FIELD_NAME = "ExportFormat";
    public static final String FORMAT_CODE_FIELD_NAME = "ExportFormatCode";

    /**
     * Sentinel returned by checkFieldsValues when every check passes; checkFields treats any other
     * value as a string resource id to display.
     */
    private static final int INVALID_RESOURCE_ID = 1;

    private RecyclerView recyclerView;
    private ClientProfile bankData;

    /**
     * Конструктор
     *
     * @param recyclerView RecyclerView
     * @param bankData Информация о клиенте
     */
    public StatementDistributionFieldsListener(RecyclerView recyclerView, ClientProfile bankData) {
        this.recyclerView = recyclerView;
        this.bankData = bankData;
    }

    /**
     * Проверка полей на корректность введенных значений.
     *
     * @return Идентификатор ресурса с текстом сообщения об ошибке,
     * либо {@link #INVALID_RESOURCE_ID INVALID_RESOURCE_ID}, если значения корректны
     */
    private int checkFieldsValues() {
        Map<String, WidgetField> fieldsList = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();

        WidgetField email = fieldsList.get(EMAIL_FIELD_NAME);

        if (TextUtils.isEmpty(email.getText()))
            return R.string.statement_distribution_empty_email;

        if (!Patterns.EMAIL_ADDRESS.matcher(email.getText()).matches())
            return R.string.invalid_export_email;

        WidgetField period = fieldsList.get(PERIOD_FIELD_NAME);

        if (TextUtils.isEmpty(period.getText()))
            return R.string.statement_distribution_no_period_error;

        WidgetField format = fieldsList.get(FORMAT_FIELD_NAME);

        if (TextUtils.isEmpty(format.getText()))
            return R.string.statement_distribution_no_format_error;

        return INVALID_RESOURCE_ID;
    }

    private void dictionaryCallback(String dictionaryName, ContentValues itemData) {
        // The dictionary name picks which pair to fill: the item's Value goes into the code field
        // and its Description into the visible field. Other names change nothing but still refresh
        // the list.
        Map<String, WidgetField> fieldsList = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        switch (dictionaryName) {
            case "DistributionFormat":
                fieldsList.get(FORMAT_CODE_FIELD_NAME).setText(itemData.getAsString("Value"));
                fieldsList.get(FORMAT_FIELD_NAME).setText(itemData.getAsString("Description"));
                break;
            case "DistributionPeriod":
                fieldsList.get(PERIOD_CODE_FIELD_NAME).setText(itemData.getAsString("Value"));
                fieldsList.get(PERIOD_FIELD_NAME).setText(itemData.getAsString("Description"));
                break;
        }
        // Rebinds all field views so the new texts appear.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private void onDictionaryItemChosen(Bundle result) {
        String dictionaryName = result.getString("DictionaryName");
        // The result bundle carries the dictionary name and, under DictionaryItemData, the chosen
        // item as ContentValues.
        dictionaryCallback(dictionaryName, result.getParcelable("DictionaryItemData"));
    }

    /**
     * Проверка инициализированности полей формы
     *
     * @return <i>true</i> - если все необходимые поля заполнены и адекватны, <i>false</i> - если нет
     */
    public boolean checkFields() {
        int fieldsCheckResResult = checkFieldsValues();
        if (fieldsCheckResResult != INVALID_RESOURCE_ID) {
            // Both the cast and the message lookup use the RecyclerView's context, so the list
            // must sit in an AppCompatActivity.
            DialogUtils.showTooltip((AppCompatActivity) recyclerView.getContext(),
                    recyclerView.getContext().getString(fieldsCheckResResult));
            return false;
        }
        return true;
    }

    @Override
    public void onCallDictionary(View view) {
        // Only dictionary field views may call this. The field's label serves as the dictionary
        // name, and its current text is sent as SelectedValue.
        BaseFieldView dictionaryField = (DictionaryFieldView) view;
        String dictionaryName = dictionaryField.getFormField().getLabel();

        Bundle data = new Bundle();
        data.putString("DictionaryName", dictionaryName);
        data.putString("SelectedValue", dictionaryField.getFormField().getText());
        FieldUtils.openDictionary((AppCompatActivity) recyclerView.getContext(), data, this, dictionaryField.getFormField());
    }

    @Override
    public void onCallDatePicker(View view) {
    }

    @Override
    public void onSelectDate(Bundle data) {
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onChange(View view) {
    }

    @Override
    public void onDictionaryClosed(Bundle result) {
        onDictionaryItemChosen(result);
    }

    @Override
    public void onDictionaryDismissed(Bundle result) {
        // Dismissal handling is delegated to DialogDismissHelper with this listener.
        DialogDismissHelper.handleDictionaryDismissed(this, result);
    }

}
