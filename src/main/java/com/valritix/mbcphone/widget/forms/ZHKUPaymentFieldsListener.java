/*
 * Drives the dependent fields of a payment-details form shown in a RecyclerView, and assembles
 * their values into the form's GroundFinalValue text. The adapter's field events (change, click,
 * lost focus, date picking) reach this listener, which invokes by reflection the public handlers
 * named in each field's change handler, click action or data source. Those handlers show, hide,
 * enable or clear dependent fields, validate single values through ZhkuFields, and switch the
 * build-ground button on or off. All form state lives in the adapter's field map, and
 * setupFormByData must run once the adapter holds its data.
 */
package com.valritix.mbcphone.widget.forms;

import app.account.ZhkuFields;
import listeners.DictionaryClosedListener;
import z0.FormAdapter;
import pair.NameValuePair;
import app.util.DialogUtils;
import app.util.ViewTints;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.adapters.DocumentEditFormRVAdapter;
import com.valritix.mbcphone.dialogs.DatePickerFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.Keyboard;
import com.valritix.mbcphone.widget.fields.BaseFieldView;
import com.valritix.mbcphone.widget.fields.DateSelectField;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ZHKUPaymentFieldsListener implements DictionaryClosedListener {

    /**
     * Its adapter is cast both to FormAdapter, for the field map, and to
     * DocumentEditFormRVAdapter, for group rebuilds and refreshes, so it must satisfy both casts.
     */
    private RecyclerView recyclerView;


    public ZHKUPaymentFieldsListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    // region ========== Main ==========

    private List<NameValuePair<String, String>> buildZHKUFieldsList() {
        // Collects the non-empty values to embed in a fixed order: DocumentId, ZHKUId,
        // CommonPersonalAccount, the placement block, then PayPeriod. Every field looked up here
        // is assumed to be present in the map.
        Map<String, WidgetField> fieldsMap = ((FormAdapter)recyclerView.getAdapter()).getFieldsMap();
        List<NameValuePair<String, String>> fieldsList = new ArrayList<>();

        if (!TextUtils.isEmpty(fieldsMap.get("DocumentId").getText()))
            fieldsList.add(new NameValuePair<>("DocumentId", fieldsMap.get("DocumentId").getText()));

        if (!TextUtils.isEmpty(fieldsMap.get("ZHKUId").getText()))
            fieldsList.add(new NameValuePair<>("ZHKUId", fieldsMap.get("ZHKUId").getText()));

        if (!TextUtils.isEmpty(fieldsMap.get("CommonPersonalAccount").getText()))
            fieldsList.add(new NameValuePair<>("CommonPersonalAccount", fieldsMap.get("CommonPersonalAccount").getText()));

        // The placement block, including the consumer details, is added only when
        // PlacementUniqueId has text; otherwise a filled PlacementNumber, RoomNumber or person
        // field is skipped.
        boolean hasUniqueId = !TextUtils.isEmpty(fieldsMap.get("PlacementUniqueId").getText());
        if (hasUniqueId) {
            fieldsList.add(new NameValuePair<>("PlacementUniqueId", fieldsMap.get("PlacementUniqueId").getText()));

            if (!TextUtils.isEmpty(fieldsMap.get("PlacementNumber").getText()))
                fieldsList.add(new NameValuePair<>("PlacementNumber", fieldsMap.get("PlacementNumber").getText()));

            if (!TextUtils.isEmpty(fieldsMap.get("RoomNumber").getText()))
                fieldsList.add(new NameValuePair<>("RoomNumber", fieldsMap.get("RoomNumber").getText()));

            String consumerType = fieldsMap.get("ConsumerType").getText();
            // ConsumerType "2" admits only PhysicalPersonName and "1" admits only LegalPersonINN;
            // any other value, including empty, admits neither.
            boolean isPhysicalPerson = "2".equals(consumerType);
            boolean isLegalPerson    = "1".equals(consumerType);

            if (isPhysicalPerson && !TextUtils.isEmpty(fieldsMap.get("PhysicalPersonName").getText()))
                fieldsList.add(new NameValuePair<>("PhysicalPersonName", fieldsMap.get("PhysicalPersonName").getText()));

            if (isLegalPerson && !TextUtils.isEmpty(fieldsMap.get("LegalPersonINN").getText()))
                fieldsList.add(new NameValuePair<>("LegalPersonINN", fieldsMap.get("LegalPersonINN").getText()));
        }

        // PayPeriod is added only alongside a placement id, ZHKUId or common account. For example,
        // DocumentId and PayPeriod alone yield just the DocumentId pair.
        boolean hasFieldsWithPayPeriod = (hasUniqueId || !TextUtils.isEmpty(fieldsMap.get("ZHKUId").getText())) ||
                !TextUtils.isEmpty(fieldsMap.get("CommonPersonalAccount").getText());
        if (hasFieldsWithPayPeriod && !TextUtils.isEmpty(fieldsMap.get("PayPeriod").getText()))
            fieldsList.add(new NameValuePair<>("PayPeriod", fieldsMap.get("PayPeriod").getText()));

        return fieldsList;
    }

    private void setupConsumerFields() {
        // Shows the person field that matches ConsumerType and empties the other. With "2",
        // PhysicalPersonName is shown and LegalPersonINN cleared; with "1" the reverse. Any other
        // value hides both and clears LegalPersonINN.
        Map<String, WidgetField> fieldsMap = ((FormAdapter)recyclerView.getAdapter()).getFieldsMap();

        String consumerType = fieldsMap.get("ConsumerType").getText();
        fieldsMap.get("LegalPersonINN").setLabelVisible("1".equals(consumerType));
        fieldsMap.get("PhysicalPersonName").setLabelVisible("2".equals(consumerType));

        String resetField = "1".equals(consumerType) ?
                "PhysicalPersonName" : "LegalPersonINN";
        fieldsMap.get(resetField).setText("");

        ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).rebuildVisibleGroups();

        ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(fieldsMap.get("LegalPersonINN"));
        ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(fieldsMap.get("PhysicalPersonName"));
    }

    private void setupDocumentId() {
        // Keeps DocumentId in step with the AddDocumentId flag. Any flag other than "1" empties
        // the field as well as hiding it, because buildZHKUFieldsList adds any non-empty
        // DocumentId whether visible or not.
        Map<String, WidgetField> fieldsMap = ((FormAdapter)recyclerView.getAdapter()).getFieldsMap();

        boolean hasDocumentId = "1".equals(fieldsMap.get("AddDocumentId").getText());
        if (!hasDocumentId) fieldsMap.get("DocumentId").setText("");
        fieldsMap.get("DocumentId").setLabelVisible(hasDocumentId);

        ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).rebuildVisibleGroups();

        ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(fieldsMap.get("DocumentId"));
    }

    private void setupUniqueIdDependentFields() {
        // Makes the placement-dependent fields follow PlacementUniqueId. With text, ConsumerType
        // is shown, PlacementNumber is enabled and the person fields are set up; without text,
        // ConsumerType resets to "1" and the four dependent values are emptied.
        Map<String, WidgetField> fieldsMap = ((FormAdapter)recyclerView.getAdapter()).getFieldsMap();

        boolean hasUniqueID = !TextUtils.isEmpty(fieldsMap.get("PlacementUniqueId").getText());

        fieldsMap.get("ConsumerType").setLabelVisible(hasUniqueID);
        fieldsMap.get("PlacementNumber").setEnabled(hasUniqueID);

        ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).rebuildVisibleGroups();

        ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(fieldsMap.get("ConsumerType"));
        ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(fieldsMap.get("PlacementNumber"));

        if (hasUniqueID) {
            setupConsumerFields();
        } else {
            // This reset path refreshes each cleared field but does not call setupConsumerFields,
            // so the person fields' label visibility stays as it was.
            fieldsMap.get("ConsumerType").setText("1");
            fieldsMap.get("PhysicalPersonName").setText("");
            fieldsMap.get("LegalPersonINN").setText("");
            fieldsMap.get("PlacementNumber").setText("");
            fieldsMap.get("RoomNumber").setText("");

            ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(fieldsMap.get("ConsumerType"));
            ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(fieldsMap.get("PhysicalPersonName"));
            ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(fieldsMap.get("LegalPersonINN"));
            ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(fieldsMap.get("PlacementNumber"));
            ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(fieldsMap.get("RoomNumber"));
        }
    }

    private void setupZHKUId() {
        Map<String, WidgetField> fieldsMap = ((FormAdapter)recyclerView.getAdapter()).getFieldsMap();

        // Same pattern as setupDocumentId, keyed on the AddZHKUId flag and the ZHKUId field.
        boolean hasZHKUId = "1".equals(fieldsMap.get("AddZHKUId").getText());
        if (!hasZHKUId) fieldsMap.get("ZHKUId").setText("");
        fieldsMap.get("ZHKUId").setLabelVisible(hasZHKUId);

        ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).rebuildVisibleGroups();

        ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(fieldsMap.get("ZHKUId"));
    }

    public boolean checkZHKUField(String fieldName) {
        // Validates one field by name. An empty value counts as valid and is left untouched. A
        // value rejected by ZhkuFields.matchesFieldValue is reported when a message exists, then
        // cleared and refreshed, and false is returned.
        WidgetField formField = (WidgetField) ((FormAdapter)recyclerView.getAdapter()).getFieldsMap().get(fieldName);

        boolean isValid = true;
        if (!TextUtils.isEmpty(formField.getText())) {
            isValid = ZhkuFields.matchesFieldValue(formField.getName(), formField.getText());
            if (!isValid) {
                String msg = ZhkuFields.getWrongValueMessage(fieldName);
                if (msg != null) DialogUtils.showSnackbar((AppCompatActivity) recyclerView.getContext(), msg);

                formField.setText("");
                ((DocumentEditFormRVAdapter) recyclerView.getAdapter()).refreshField(formField);

                // Clearing PlacementUniqueId must also reset the fields that depend on it, since
                // onPlacementUniqueIdLostFocus skips that step when this returns false.
                if ("PlacementUniqueId".equals(fieldName))
                    setupUniqueIdDependentFields();

                // The field's own change handler then runs by name, just as it would after a user
                // edit, so the cleared value is handled like any other change.
                String eventHandler = formField.getChangeHandler();
                if (!TextUtils.isEmpty(eventHandler)) {
                    ViewTints.invokeMethod(this, eventHandler);
                }
            }
        }

        return isValid;
    }

    // endregion

    // region ========== Public handlers ==========

    public void onAddDocumentIdStateChange() {
        // The build button is re-evaluated after DocumentId may have been cleared, since an
        // emptied value can no longer enable it.
        setupDocumentId();
        onChangeGroundMainData();
    }

    public void onAddZHKUIdStateChange() {
        // Same sequence as onAddDocumentIdStateChange, for the ZHKUId field.
        setupZHKUId();
        onChangeGroundMainData();
    }

    public void onBuildGroundBtnClick() {
        // Appends the collected field values to GroundFinalValue, after checks that can stop with
        // a tooltip and leave every field unchanged.
        Map<String, WidgetField> fieldsMap = ((FormAdapter)recyclerView.getAdapter()).getFieldsMap();

        // Сначала вызываем обработчик поля, которое сейчас в фокусе
        String focusedFieldName = Keyboard.getFocusedFieldName((Activity) recyclerView.getContext());
        // The focused field's data-source handler runs first, with the field name as argument, so
        // a value still being edited is validated before it is collected.
        if (focusedFieldName != null) {
            WidgetField formField = fieldsMap.get(focusedFieldName);
            String eventHandler = formField.getDataSource();
            if (!TextUtils.isEmpty(eventHandler)) {
                ViewTints.invokeMethod(this, eventHandler, formField.getName());
                // If GroundFinalValue is not visible once that handler has run, nothing is built.
                if (!fieldsMap.get("GroundFinalValue").isVisible()) {
                    return;
                }
            }
        }

        boolean hasUniqueId = !TextUtils.isEmpty(fieldsMap.get("PlacementUniqueId").getText());
        // A pay period is required once a placement id, ZHKUId or common account is filled;
        // DocumentId on its own needs none.
        boolean hasDocumentOrZHKU = hasUniqueId ||
                (!TextUtils.isEmpty(fieldsMap.get("ZHKUId").getText()) ||
                !TextUtils.isEmpty(fieldsMap.get("CommonPersonalAccount").getText()));

        if (hasDocumentOrZHKU && TextUtils.isEmpty(fieldsMap.get("PayPeriod").getText())) {
            String msg = recyclerView.getContext().getString(R.string.zhku_pay_period_is_not_specified);
            DialogUtils.showTooltip((AppCompatActivity)recyclerView.getContext(), msg);
            return;
        }

        List<NameValuePair<String, String>> fieldsList = buildZHKUFieldsList();
        String textFieldValue = fieldsMap.get("ZHKUText").getText();
        String fieldsText = ZhkuFields.joinFieldValues(fieldsList);

        // The new ground is composed from the current GroundFinalValue, the freshly joined text
        // and the previous ZHKUText. If the result is longer than ZhkuFields.getMaxLength(), a
        // tooltip shows the limit and no field changes.
        String newGroundText = ZhkuFields.composeWithPrefix(fieldsMap.get("GroundFinalValue").getText(),
                        fieldsText, textFieldValue);
        int maxLength = ZhkuFields.getMaxLength();
        if (newGroundText.length() > maxLength) {
            String msg = recyclerView.getContext().getString(R.string.zhku_too_long_ground, String.valueOf(maxLength));
            DialogUtils.showTooltip((AppCompatActivity)recyclerView.getContext(), msg);
            return;
        }

        // ZHKUText is replaced only after the length check passes, and that stored text becomes
        // the third argument on the next build.
        fieldsMap.get("ZHKUText").setText(fieldsText);
        fieldsMap.get("GroundFinalValue").setText(newGroundText);
        ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(fieldsMap.get("GroundFinalValue"));
    }

    public void onChangeConsumerType() {
        // Consumer fields are set up before the build button is re-evaluated, because setting them
        // up can clear a person value.
        setupConsumerFields();
        onChangeGroundMainData();
    }

    public void onChangeGroundMainData() {
        Map<String, WidgetField> fieldsMap = ((FormAdapter)recyclerView.getAdapter()).getFieldsMap();

        // Enables the build button when at least one value could produce a ground.
        WidgetField docIdField = fieldsMap.get("DocumentId");
        WidgetField zhkuIdField = fieldsMap.get("ZHKUId");
        WidgetField comAccField = fieldsMap.get("CommonPersonalAccount");
        WidgetField plcUniqIdField = fieldsMap.get("PlacementUniqueId");
        WidgetField physPersonField = fieldsMap.get("PhysicalPersonName");
        WidgetField legalPersonField = fieldsMap.get("LegalPersonINN");

        boolean needEnable;
        boolean hasUniqueId = !TextUtils.isEmpty(fieldsMap.get("PlacementUniqueId").getText());
        String consumerType = fieldsMap.get("ConsumerType").getText();
        boolean isPhysicalPerson = "2".equals(consumerType);
        boolean isLegalPerson    = "1".equals(consumerType);

        // Any one valid DocumentId, ZHKUId or CommonPersonalAccount is enough. The placement route
        // also needs a valid PlacementUniqueId, plus either a valid LegalPersonINN for type "1" or
        // any non-empty PhysicalPersonName for type "2". For example, type "2" with a valid id and
        // a name filled enables the button even when the other fields are empty.
        needEnable = ZhkuFields.matchesFieldValue(docIdField.getName(), docIdField.getText());
        needEnable = needEnable || ZhkuFields.matchesFieldValue(zhkuIdField.getName(), zhkuIdField.getText());
        needEnable = needEnable || ZhkuFields.matchesFieldValue(comAccField.getName(), comAccField.getText());
        needEnable = needEnable || (hasUniqueId &&
            ZhkuFields.matchesFieldValue(plcUniqIdField.getName(), plcUniqIdField.getText()) &&
                ((isLegalPerson && ZhkuFields.matchesFieldValue(legalPersonField.getName(), legalPersonField.getText())) ||
                 (isPhysicalPerson && !TextUtils.isEmpty(physPersonField.getText())))
        );

        ((Activity) recyclerView.getContext()).findViewById(R.id.buildGroundBtn).setEnabled(needEnable);
    }

    public void onPlacementUniqueIdLostFocus() {
        // For an invalid value, checkZHKUField has already cleared the field and reset its
        // dependants, so this block handles only the valid case.
        if (checkZHKUField("PlacementUniqueId")) {
            setupUniqueIdDependentFields();
            onChangeGroundMainData();
        }
    }

    // endregion

    // region ========== Date picker ==========

    @Override
    public void onCallDatePicker(View widgetView) {
        // A date field stores its value as a numeric string, which Long.valueOf parses;
        // non-numeric text throws NumberFormatException, and an empty field sends no Date entry.
        WidgetField formField = ((DateSelectField)widgetView).getFormField();

        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(formField.getText())) {
            args.putLong("Date", Long.valueOf(formField.getText()));
        }

        // передаем имя соответствующего поля
        args.putString("FieldName", formField.getName());

        DatePickerFragment newFragment = new DatePickerFragment();
        newFragment.setArguments(args);

        // This listener receives the chosen date through onSelectDate, which locates the target
        // field by the FieldName argument.
        newFragment.setListener(this);
        newFragment.show(((AppCompatActivity)recyclerView.getContext()).getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void onSelectDate(Bundle args) {
        String fieldName = args.getString("FieldName");
        // Bundle.getLong yields 0 when no Date entry exists; the date is stored back as its
        // decimal string.
        long date = args.getLong("Date");

        Map<String, WidgetField> fieldsMap = ((FormAdapter)recyclerView.getAdapter()).getFieldsMap();

        WidgetField formField = fieldsMap.get(fieldName);
        // A field name missing from the map is ignored.
        if (formField != null) {
            formField.setText(String.valueOf(date));
            ((DocumentEditFormRVAdapter) recyclerView.getAdapter()).refreshField(fieldsMap.get(fieldName));
        }
    }

    // endregion

    // region ========== FieldsListener implementation ==========

    @Override
    public void onCallDictionary(View widgetView) {
        // Нужно переопределить, забить заглушку
    }

    @Override
    public void onChange(View widgetView) {
        BaseFieldView fieldView = (BaseFieldView)widgetView;
        WidgetField formField = fieldView.getFormField();

        // The change handler's name is invoked on this object with no arguments, for example
        // onChangeConsumerType.
        ViewTints.invokeMethod(this, formField.getChangeHandler());
    }

    @Override
    public void onClick(View widgetView) {
        BaseFieldView fieldView = (BaseFieldView)widgetView;
        WidgetField formField = fieldView.getFormField();

        // The click action is likewise a method name invoked on this object without arguments.
        ViewTints.invokeMethod(this, formField.getClickAction());
    }

    @Override
    public void onLostFocus(View widgetView) {
        BaseFieldView fieldView = (BaseFieldView)widgetView;

        // Если функция для обработки с таким именем вобще есть - то вешаем ее,
        // если нет - пробуем вызвать универсальную проверку для конкретного поля
        String eventHandler = fieldView.getFormField().getDataSource();

        // The data-source name is first resolved as a public no-argument method. If getMethod
        // throws, the same name is invoked with the field name as its argument, as
        // checkZHKUField(String) expects. An exception from the no-argument call is caught as well
        // and triggers the one-argument call.
        try {
            getClass().getMethod(eventHandler);
            ViewTints.invokeMethod(this, eventHandler);
        } catch (Exception e) {
            ViewTints.invokeMethod(this, eventHandler, fieldView.getFormField().getName());
        }
    }

    // endregion

    public void setupFormByData() {
        Map<String, WidgetField> fieldsMap = ((FormAdapter)recyclerView.getAdapter()).getFieldsMap();

        // When a placement id was loaded, ConsumerType is inferred from the values: a non-empty
        // PhysicalPersonName gives "2", otherwise "1".
        if (!TextUtils.isEmpty(fieldsMap.get("PlacementUniqueId").getText())) {
            boolean physicalPerson = !TextUtils.isEmpty(fieldsMap.get("PhysicalPersonName").getText());
            fieldsMap.get("ConsumerType").setText(
                    physicalPerson ? "2" : "1"
            );
        }
        // Without a placement id, this call resets ConsumerType and clears the person, placement
        // number and room fields.
        setupUniqueIdDependentFields();

        boolean hasDocumentIdField = !TextUtils.isEmpty(fieldsMap.get("DocumentId").getText());
        boolean hasZHKUIdField = !TextUtils.isEmpty(fieldsMap.get("ZHKUId").getText());

        // The Add flags are derived from the loaded values before setupDocumentId and setupZHKUId
        // run. If they were set afterwards, those calls would find a flag other than "1" and erase
        // the loaded DocumentId and ZHKUId.
        fieldsMap.get("AddDocumentId").setText(
                hasDocumentIdField ? "1" : "0"
        );

        fieldsMap.get("AddZHKUId").setText(
                hasZHKUIdField ? "1" : "0"
        );

        setupDocumentId();
        setupZHKUId();
        onChangeGroundMainData();
    }
}
