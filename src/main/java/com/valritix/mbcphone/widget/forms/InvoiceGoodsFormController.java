/*
 * Backs an activity that edits one goods line of an invoice and returns it to the caller. The
 * constructor fixes the invoice type and the InvoiceGoods being edited. drawForm builds the form
 * once into a RecyclerView, and the listener then fills fields from dictionary picks, keeps the
 * VAT percent in step with the VAT type and recomputes the line total from price and quantity. On
 * save the line is validated, widget values are copied back into the InvoiceGoods, and it goes
 * back in a RESULT_OK intent. saveState copies the same widget values into the saved bundle.
 */
package com.valritix.mbcphone.widget.forms;

import com.valritix.mbcphone.widget.fields.model.GroupField;
import form.FormItem;
import app.account.ValueParser;
import app.util.DialogUtils;
import app.util.FieldUtils;
import app.util.ViewTints;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.adapters.InvoiceGoodsAdapter;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseStructure;
import com.valritix.mbcphone.structures.InvoiceGoods;
import com.valritix.mbcphone.view.Keyboard;
import com.valritix.mbcphone.widget.fields.BaseFieldView;
import com.valritix.mbcphone.widget.fields.DictionaryFieldView;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import java.util.ArrayList;
import java.util.Map;
import java.util.SortedMap;

import listeners.DialogDismissHelper;
import listeners.DictionaryClosedListener;
import listeners.FieldsListener;
import z0.FormAdapter;
import callbacks.FormController;
import listeners.DictionaryListener;

public class InvoiceGoodsFormController implements FormController {

    /**
     * Elapsed-realtime moment of the last save tap that was let through; the debounce in drawForm
     * compares against it.
     */
    private long saveBtnLastClickTime = 0;

    private AppCompatActivity context;
    private FormBuilder formBuilder;
    private DataHolder dataHolder;
    private String invoiceType;

    /**
     * Holds the InvoiceGoods under edit; the constructor, buildForm, save and saveState all read
     * the same instance.
     */
    private class DataHolder {
        private InvoiceGoods data;

        /**
         * A missing line starts as "nds20" with percent "20", the same pair onChangeNDSType
         * produces for that type; a given line is kept unchanged.
         */
        public void createInvoiceGoods(InvoiceGoods data) {
            if (data == null) {
                data = new InvoiceGoods();
                data.setFieldValue("NdsType", "nds20");
                data.setFieldValue("NdsPercent", "20");
            }
            this.data = data;
        }

        public InvoiceGoods getData() {
            return data;
        }

        public void setData(InvoiceGoods data) {
            this.data = data;
        }
    }

    /**
     * Reads and writes widgets through the FormAdapter's field map keyed by field name, so each
     * named field must be in the form or the map lookup returns null and the call throws.
     */
    public class InvoiceGoodsFieldsListener implements DictionaryListener, DictionaryClosedListener {

        /**
         * Quantity is stored under the key "Amount" and the line total under "Sum", so the keys
         * differ from the constant names.
         */
        private static final String PRICE_PER_UNIT_FIELD_NAME = "Price";
        private static final String QUANTITY_FIELD_NAME = "Amount";
        private static final String AMOUNT_FIELD_NAME = "Sum";
        private static final String NDS_TYPE_FIELD_NAME = "NdsType";
        private static final String NAME_FIELD_NAME = "Name";
        private static final String NDS_PERCENT_FIELD_NAME = "NdsPercent";
        private static final String UNIT_FIELD_NAME = "Units";

        private String invoiceType;
        private RecyclerView recyclerView;

        /**
         * The RecyclerView supplies both the adapter whose field map is edited and the context
         * used for dictionaries and messages.
         */
        public InvoiceGoodsFieldsListener(RecyclerView recyclerView, String invoiceType) {
            this.recyclerView = recyclerView;
            this.invoiceType = invoiceType;
        }

        @Override
        public void onClick(View v) {
            // Нет обработки
        }

        @Override
        public void onLostFocus(View v) {
            // The cast requires every field view routed here to be a BaseFieldView.
            ViewTints.invokeMethod(this, ((BaseFieldView) v).getFormField().getDataSource());
        }

        @Override
        public void onChange(View v) {
            ViewTints.invokeMethod(this, ((BaseFieldView) v).getFormField().getChangeHandler());
        }

        @Override
        public void onSelectDate(Bundle bundle) {
        }

        @Override
        public void onCallDatePicker(View v) {
        }

        /**
         * The dictionary to open is named by the field's label, and the VAT types for this invoice
         * type go along with it; the pick comes back to this listener through onDictionaryClosed.
         */
        @Override
        public void onCallDictionary(View v) {
            DictionaryFieldView dictionaryField = (DictionaryFieldView) v;
            String dictionaryName = dictionaryField.getFormField().getLabel();
            Bundle parameters = new Bundle();
            parameters.putString("DictionaryName", dictionaryName);
            parameters.putString("NdsType", InvoiceGoods.getNdsTypes(invoiceType));
            FieldUtils.openDictionary((AppCompatActivity) recyclerView.getContext(), parameters, this, dictionaryField.getFormField());
        }

        @Override
        public void onDictionaryClosed(Bundle parameters) {
            onDictionaryItemChosen(parameters);
        }

        @Override
        public void onDictionaryDismissed(Bundle bundle) {
            DialogDismissHelper.dismiss(this, bundle);
        }

        /**
         * Maps the chosen type to its percent, e.g. "nds10" gives "10"; a null type is treated as
         * "noNds" and written back, so both fields become "noNds" and "0", while a type outside
         * the four cases writes a null percent.
         */
        public void onChangeNDSType() {
            Map<String, WidgetField> fieldMap = ((FormAdapter) recyclerView.getAdapter()).getFieldMap();
            String type = fieldMap.get(NDS_TYPE_FIELD_NAME).getText();
            if (type == null) {
                type = "noNds";
            }
            String percentValue = null;
            switch (type) {
                case "noNds":
                    percentValue = "0";
                    break;
                case "nds10":
                    percentValue = "10";
                    break;
                case "nds18":
                    percentValue = "18";
                    break;
                case "nds20":
                    percentValue = "20";
                    break;
            }
            fieldMap.get(NDS_TYPE_FIELD_NAME).setText(type);
            fieldMap.get(NDS_PERCENT_FIELD_NAME).setText(percentValue);
        }

        /**
         * Price and quantity default to 0.0, and the product is rounded to two decimals: 0.125 × 3
         * = 0.375, ×100 = 37.5, rounded to 38, giving "0.38". Double.toString drops trailing
         * zeros, so 2.5 × 3 is written as "7.5".
         */
        public void calcTotalAmount() {
            Map<String, WidgetField> fieldMap = ((FormAdapter) recyclerView.getAdapter()).getFieldMap();
            Double price = ValueParser.asDouble(fieldMap.get(PRICE_PER_UNIT_FIELD_NAME).getText(), 0.0);
            Double qty = ValueParser.asDouble(fieldMap.get(QUANTITY_FIELD_NAME).getText(), 0.0);
            double result = Math.round(price * qty * 100) / 100.0;

            fieldMap.get(AMOUNT_FIELD_NAME).setText(((Double) result).toString());
            // This cast holds because buildForm installs an InvoiceGoodsAdapter.
            InvoiceGoodsAdapter adapter = (InvoiceGoodsAdapter) recyclerView.getAdapter();
            adapter.refreshField(fieldMap.get(AMOUNT_FIELD_NAME));
        }

        private void onDictionaryItemChosen(final Bundle parameters) {
            dictionaryCallback(parameters.getString("DictionaryName"),
                               (ContentValues) parameters.getParcelable("DictionaryItemData")
            );
        }

        /**
         * A "GoodsService" pick copies VAT type, percent, price, name and units, then recomputes
         * the total so it uses the new price. A "Unit" pick copies only the unit's Name. Any other
         * name changes no field and only triggers the redraw below.
         */
        private void dictionaryCallback(String dictionaryName, ContentValues data) {
            final Map<String, WidgetField> fieldMap = ((FormAdapter) recyclerView.getAdapter()).getFieldMap();
            switch (dictionaryName) {
                case "GoodsService":
                    fieldMap.get(NDS_TYPE_FIELD_NAME).setText(data.getAsString(NDS_TYPE_FIELD_NAME));
                    fieldMap.get(NDS_PERCENT_FIELD_NAME).setText(data.getAsString(NDS_PERCENT_FIELD_NAME));
                    //Заполнение цены
                    fieldMap.get(PRICE_PER_UNIT_FIELD_NAME).setText(data.getAsString(PRICE_PER_UNIT_FIELD_NAME));
                    //Заполнение наименования
                    fieldMap.get(NAME_FIELD_NAME).setText(data.getAsString(NAME_FIELD_NAME));
                    //Заполнение единиц измерения
                    fieldMap.get(UNIT_FIELD_NAME).setText(data.getAsString(UNIT_FIELD_NAME));
                    calcTotalAmount();
                    recyclerView.getAdapter().notifyDataSetChanged();
                    break;
                case "Unit":
                    //Список единиц измерения
                    fieldMap.get(UNIT_FIELD_NAME).setText(data.getAsString("Name"));
                    break;
            }
            recyclerView.getAdapter().notifyDataSetChanged();
        }

        /**
         * Gathers every missing value before reporting. Empty name or percent, or a price or
         * quantity that parses to 0.0, each add one message. For example, an empty name and a zero
         * price show two lines in one tooltip. Returns true only when no message was added.
         */
        public boolean checkControls() {
            Map<String, WidgetField> fieldMap = ((FormAdapter) recyclerView.getAdapter()).getFieldMap();
            StringBuilder errors = new StringBuilder();

            if (TextUtils.isEmpty(fieldMap.get("Name").getText())) {
                errors.append(recyclerView.getContext().getString(R.string.goods_name_not_specified));
            }

            if (ValueParser.asDouble(fieldMap.get("Price").getText(), 0.0).equals(0.0)) {
                if (errors.length() > 0) {
                    errors.append("\n");
                }
                errors.append(recyclerView.getContext().getString(R.string.goods_price_not_specified));
            }

            if (ValueParser.asDouble(fieldMap.get("Amount").getText(), 0.0).equals(0.0)) {
                if (errors.length() > 0) {
                    errors.append("\n");
                }
                errors.append(recyclerView.getContext().getString(R.string.goods_quantity_not_specified));
            }

            if (TextUtils.isEmpty(fieldMap.get(NDS_PERCENT_FIELD_NAME).getText())) {
                if (errors.length() > 0) {
                    errors.append("\n");
                }
                errors.append(recyclerView.getContext().getString(R.string.goods_nds_not_specified));
            }
            if (errors.length() > 0) {
                DialogUtils.showTooltip(context, errors.toString());
                return false;
            }
            return true;
        }

    }

    /**
     * formView must be set, as drawForm does, before buildForm is called.
     */
    private class FormBuilder extends EditFormBuilder {

        private InvoiceGoodsFieldsListener fieldsListener;
        private String invoiceType;

        public FormBuilder(String invoiceType) {
            this.invoiceType = invoiceType;
        }

        /**
         * Builds the field groups of the layout "editForm_" plus the invoice type. A null result
         * returns early, leaving fieldsListener null.
         */
        public void buildForm(BaseStructure structure) {
            Pair<SortedMap<GroupField, ArrayList<FormItem>>, Map<String, WidgetField>> formData =
                    structure.buildFieldGroups("editForm_".concat(invoiceType));
            if (formData == null) return;
            syncFormDataWithStructure(formData.second, structure);
            // The name is picked from the goods dictionary, the units from theirs and the VAT type
            // chosen from its list: these fields take taps only once marked visible.
            formData.second.get(InvoiceGoodsFieldsListener.NAME_FIELD_NAME).setVisible(true);
            formData.second.get(InvoiceGoodsFieldsListener.UNIT_FIELD_NAME).setVisible(true);
            formData.second.get(InvoiceGoodsFieldsListener.NDS_TYPE_FIELD_NAME).setVisible(true);

            RecyclerView recyclerView = formView.findViewById(R.id.recyclerView);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(formView.getContext()));

            // The listener exists only from here on, so getFieldsListener returns null until
            // buildForm has completed.
            this.fieldsListener = new InvoiceGoodsFieldsListener(recyclerView, invoiceType);
            InvoiceGoodsAdapter adapter = new InvoiceGoodsAdapter();
            adapter.setCallbacks(this.fieldsListener);
            // Only the items of the first group in the sorted map reach the adapter, and the map
            // must hold at least one group or the index throws.
            adapter.setFields((ArrayList) formData.first.values().toArray()[0]);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

        public InvoiceGoodsFieldsListener getFieldsListener() {
            return fieldsListener;
        }

    }

    /**
     * The launching intent must carry extras, because its DocumentType is read straight away.
     */
    public InvoiceGoodsFormController(AppCompatActivity context, @Nullable Bundle inState) {
        this.context = context;

        Bundle extras = context.getIntent().getExtras();
        this.invoiceType = extras.getString("DocumentType");

        formBuilder = new FormBuilder(this.invoiceType);
        dataHolder = new DataHolder();

        // A saved "DATA" wins over the intent's, so edits survive activity recreation instead of
        // reverting to what the caller sent.
        if (inState != null && inState.containsKey("DATA")) {
            dataHolder.setData(inState.<InvoiceGoods>getParcelable("DATA"));
        } else {
            dataHolder.createInvoiceGoods(extras.<InvoiceGoods>getParcelable("DATA"));
        }
    }

    /**
     * The order matters: validate first, then copy widget values into the goods line, then return.
     * The result intent carries all extras the caller sent, with "DATA" replaced by the edited
     * line.
     */
    private void onSaveButtonClick() {
        //проверка на заполненность полей

        if (((InvoiceGoodsFieldsListener) getFieldsListener()).checkControls()) {
            formBuilder.syncStructureWithFormData(dataHolder.getData());

            Intent intent = new Intent();
            intent.putExtras(context.getIntent().getExtras());
            intent.putExtra("DATA", dataHolder.getData());
            this.context.setResult(Activity.RESULT_OK, intent);
            this.context.finish();
        }
    }

    @Override
    public void drawForm() {
        // The form is built only once per controller; the button text and listeners below are set
        // again on every call.
        if (formBuilder.getFormView() == null) {
            formBuilder.setFormView(context.findViewById(androidx.biometric.R.id.content));
            formBuilder.buildForm(dataHolder.getData());
        }

        final Button saveButton = context.findViewById(R.id.saveButton);
        saveButton.setText(R.string.save);
        // Ignore repeated taps within one second
        saveButton.setOnClickListener(v -> {
            // With taps at 5000, 5600 and 6000 ms, the second is ignored (600 < 1000) and the
            // third is accepted (1000 is not below 1000).
            if ((SystemClock.elapsedRealtime() - saveBtnLastClickTime) < 1000) {
                return;
            }
            saveBtnLastClickTime = SystemClock.elapsedRealtime();
            Keyboard.hideKeyboard(context);
            onSaveButtonClick();
        });

        final View activityRootView = context.findViewById(R.id.activityRoot);
        final RecyclerView recyclerView = context.findViewById(R.id.recyclerView);
        // The margin is read once and passed to every later adjustment as the baseline. The cast
        // requires the save button to sit in a RelativeLayout.
        final int buttonBottomMargin = ((RelativeLayout.LayoutParams) saveButton.getLayoutParams()).bottomMargin;

        // Re-runs the same position adjustment on each global layout pass and, below, on each
        // scroll of the list.
        activityRootView
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(() -> Keyboard.adjustRecyclerPosition(activityRootView, recyclerView, saveButton, buttonBottomMargin));

        final View rootView = activityRootView;
        ((RecyclerView) context.findViewById(R.id.recyclerView)).addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView v, int dx, int dy) {
                Keyboard.adjustRecyclerPosition(rootView, v, saveButton, buttonBottomMargin);
            }
        });
    }

    @Override
    public FieldsListener getFieldsListener() {
        return formBuilder.getFieldsListener();
    }

    @Override
    public void saveState(final Bundle inState) {
        // Widget values are copied into the line before it is parcelled, so edits not yet saved
        // come back through the constructor's saved-state branch.
        if (dataHolder.getData() != null) {
            formBuilder.syncStructureWithFormData(dataHolder.getData());
            inState.putParcelable("DATA", dataHolder.getData());
        }
    }
}
