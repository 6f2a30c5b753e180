/*
 * Handles events from a goods form whose fields sit in a RecyclerView with a FormAdapter, reading
 * and writing them through the adapter's map of fields keyed by name. checkControls gathers every
 * missing required value into one tooltip. A choice from the "Unit" dictionary fills the Units
 * field, the NdsType handler sets NdsPercent to match, and setupForm prepares the price icon and
 * makes two fields visible. Each handler looks the map up afresh from the adapter, so the adapter
 * has to be a FormAdapter holding fields under these names.
 */
package com.valritix.mbcphone.widget.forms;

import app.util.DialogUtils;
import app.util.FieldUtils;
import app.util.ViewTints;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.account.AmountTextFormatter;
import app.account.ValueParser;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Currency;
import com.valritix.mbcphone.widget.fields.BaseFieldView;
import com.valritix.mbcphone.widget.fields.DictionaryFieldView;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import java.util.Map;

import callbacks.ControlsValidator;
import listeners.DialogDismissHelper;
import listeners.DictionaryListener;
import listeners.FieldsListener;
import z0.FormAdapter;

public class GoodsFieldsListener implements FieldsListener, ControlsValidator, DictionaryListener {
    /**
     * Keys of the adapter's field map that the handlers read and write.
     */
    private static final String UNIT_FIELD_NAME = "Units";
    private static final String NDS_PERCENT_FIELD_NAME = "NdsPercent";
    private static final String NDS_TYPE_FIELD_NAME = "NdsType";
    private static final String NAME_FIELD_NAME = "Name";
    private static final String PRICE_PER_UNIT_FIELD_NAME = "Price";

    private RecyclerView recyclerView;

    public GoodsFieldsListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Only the "Unit" dictionary is handled: the chosen item's Name goes into the Units field. Any
     * other dictionary name changes no field, but the whole list is still redrawn.
     */
    private void dictionaryCallback(String dictionaryName, ContentValues selectedItem) {
        Map<String, WidgetField> fieldsMap = ((FormAdapter) recyclerView.getAdapter()).getFieldsMap();
        switch (dictionaryName) {
            case "Unit": {
                fieldsMap.get(UNIT_FIELD_NAME).setText(selectedItem.getAsString("Name"));
                break;
            }
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private void onDictionaryItemChosen(Bundle data) {
        dictionaryCallback(
                data.getString("DictionaryName"),
                data.getParcelable("DictionaryItemData")
        );
    }

    /**
     * Each failed rule adds its message, with messages joined by newlines, and a single tooltip
     * shows them all. For example, an empty Name and a Price of "0" give two lines and return
     * false.
     */
    @Override
    public boolean checkControls() {
        StringBuilder tooltip = new StringBuilder();
        Map<String, WidgetField> fieldsMap = ((FormAdapter) recyclerView.getAdapter()).getFieldsMap();
        if (TextUtils.isEmpty(fieldsMap.get(NAME_FIELD_NAME).getText())) {
            tooltip.append(recyclerView.getContext().getString(R.string.goods_name_not_specified));
        }
        // A price that parses to 0, or falls back to the 0 default, counts as not given.
        if (ValueParser.asDouble(fieldsMap.get(PRICE_PER_UNIT_FIELD_NAME).getText(), 0D).equals(0D)) {
            if (tooltip.length() > 0) {
                tooltip.append("\n");
            }
            tooltip.append(recyclerView.getContext().getString(R.string.goods_price_not_specified));
        }
        if (TextUtils.isEmpty(fieldsMap.get(NDS_PERCENT_FIELD_NAME).getText())) {
            if (tooltip.length() > 0) {
                tooltip.append("\n");
            }
            tooltip.append(recyclerView.getContext().getString(R.string.goods_nds_not_specified));
        }
        if (tooltip.length() > 0) {
            DialogUtils.showTooltip((AppCompatActivity) recyclerView.getContext(), tooltip.toString());
            return false;
        }
        return true;
    }

    @Override
    public void onCallDatePicker(View anchor) {
        // not used here
    }

    @Override
    public void onCallDictionary(View anchor) {
        // must be DictionaryFieldView
        final BaseFieldView fieldView = (DictionaryFieldView) anchor;
        // The field's label serves as the dictionary name for the request.
        final String dictionaryName = fieldView.getFormField().getLabel();
        final Bundle workerData = new Bundle();
        workerData.putString("DictionaryName", dictionaryName);
        FieldUtils.openDictionary((AppCompatActivity) recyclerView.getContext(), workerData, this, fieldView.getFormField());
    }

    @Override
    public void onChange(View anchor) {
        WidgetField field = ((BaseFieldView) anchor).getFormField();
        // Passes this listener and the field's change handler to ViewTints.invokeMethod.
        ViewTints.invokeMethod(this, field.getChangeHandler());
    }

    /**
     * Maps the NdsType text to a percent: "noNds" gives "0", "nds10" gives "10", "nds18" gives
     * "18" and "nds20" gives "20"; any other value sets NdsPercent to null.
     */
    public void onChangeNDSType() {
        Map<String, WidgetField> fieldsMap = ((FormAdapter) recyclerView.getAdapter()).getFieldsMap();
        String taxType = ValueParser.asString(fieldsMap.get(NDS_TYPE_FIELD_NAME).getText(), "noNds");
        String ndsPercent = null;
        switch (taxType) {
            case "noNds":
                ndsPercent = "0";
                break;
            case "nds10":
                ndsPercent = "10";
                break;
            case "nds18":
                ndsPercent = "18";
                break;
            case "nds20":
                ndsPercent = "20";
        }
        // Writing the type back stores the "noNds" fallback in the field whenever the fallback was
        // used.
        fieldsMap.get(NDS_TYPE_FIELD_NAME).setText(taxType);
        fieldsMap.get(NDS_PERCENT_FIELD_NAME).setText(ndsPercent);
    }

    @Override
    public void onClick(View anchor) {
        // not used here
    }

    @Override
    public void onDictionaryClosed(Bundle data) {
        // A closed dictionary carries the chosen item, which dictionaryCallback applies to the
        // form.
        onDictionaryItemChosen(data);
    }

    @Override
    public void onDictionaryDismissed(Bundle data) {
        DialogDismissHelper.handleDismiss(this, data);
    }

    @Override
    public void onSelectDate(Bundle extra) {
        // not used here
    }

    /**
     * The price field's icon shows the default currency's sign, or its code when no sign is known.
     * The VAT type's list is made choosable.
     */
    public void setupForm() {
        Map<String, WidgetField> fieldsMap = ((FormAdapter) recyclerView.getAdapter()).getFieldsMap();
        String currencyName = Currency.DEFAULT.getCode();
        String currencySign = AmountTextFormatter.currencySign(currencyName);
        currencySign = currencySign != null ? currencySign : currencyName;
        fieldsMap.get(PRICE_PER_UNIT_FIELD_NAME).setIconName(currencySign);
        // The units are picked from their dictionary and the VAT type chosen from its list, which
        // take taps only once the fields are visible.
        fieldsMap.get(UNIT_FIELD_NAME).setVisible(true);
        fieldsMap.get(NDS_TYPE_FIELD_NAME).setVisible(true);
    }
}
