/*
 * Builds a filter panel with two inputs, a dictionary-backed history-type selector and a period
 * picker, and keeps them in step with a shared TitleCriteria. buildFields seeds fresh widgets from
 * the criteria. buildSummaries reads the widgets back into the criteria and turns non-default
 * values into chips. applyFieldValues pushes the criteria into widgets that already exist.
 * onChipRemoved resets one criterion and notifies the listener. The type widget holds the raw
 * scope code as its empty text and a localized label as its text, so every path sets both
 * together.
 */
package filter;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.account.DateUtils;
import app.criteria.TitleCriteria;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.FieldType;
import com.valritix.mbcphone.widget.fields.BaseFieldView;
import com.valritix.mbcphone.widget.fields.model.PeriodField;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import form.FormItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PushHistoryFilterForm extends FilterPanel {
	private TitleCriteria filterState;
    /**
     * Only a "PushHistoryType" selection is handled; any other dictionary name is ignored. The
     * item's "Value" becomes the scope first, so the widget is then filled from the stored scope.
     * The widget is only updated if it has already been built.
     */
    private void applyDictionaryValue(String dictionaryName, ContentValues item) {
        if ("PushHistoryType".equals(dictionaryName)) {
            filterState.setScope(item.getAsString("Value"));
            BaseFieldView pushTypeField = (BaseFieldView) fieldViews.get("PushHistoryType");
            if (pushTypeField != null) {
                WidgetField field = pushTypeField.getFormField();
                field.setText(getHistoryTypeLabel(filterState.getScope()));
                field.setEmptyText(filterState.getScope());
                pushTypeField.updateVisibility();
            }
        }
    }
 	/**
 	 * Maps a scope code to a label resource. Null or empty input, and any code not listed, both
 	 * fall back to R.string.empty_string. For example, "income" gives push_history_type1 and "xyz"
 	 * gives empty_string.
 	 */
 	private String getHistoryTypeLabel(String type) {
         if (TextUtils.isEmpty(type))
             return getString(R.string.empty_string);

         int typeRes = R.string.empty_string;

         switch (type) {
             case "all":
                 typeRes = R.string.push_history_type0;
                 break;
             case "income":
                 typeRes = R.string.push_history_type1;
                 break;
             case "outgo":
                 typeRes = R.string.push_history_type2;
                 break;
             case "info":
                 typeRes = R.string.push_history_type3;
                 break;
             case "doc":
                 typeRes = R.string.push_history_type4;
                 break;
         }

         return getString(typeRes);
     }



    /**
     * filterState is held by reference, so the writes made in buildSummaries and onChipRemoved
     * land in the caller's own criteria object.
     */
    public PushHistoryFilterForm(Fragment fragment, ViewGroup target, ViewGroup scrollView, TitleCriteria filterState) {
        super(fragment, target, scrollView);
        this.filterState = filterState;
    }

	/**
	 * This form has no amount inputs, so amount validation always passes.
	 */
	@Override
	protected boolean validateAmounts() {
		return true;
	}

    /**
     * Only the criterion behind the removed chip is reset, and the widgets are left as they are. A
     * removed period goes back to the PERIOD type with both bounds nulled. A removed type goes
     * back to "all", which buildSummaries treats as no chip. The listener is notified even for an
     * unknown field name.
     */
    @Override
    public void onChipRemoved(String fieldName) {
        switch (fieldName) {
            case "Period":
                filterState.setPeriod(PeriodField.PeriodType.PERIOD.toString());
                filterState.setCode(null);
                filterState.setTitle(null);
                break;
            case "PushHistoryType":
                filterState.setScope("all");
                break;
        }

        if (listener != null) {
            listener.onFiltersChanged();
        }
    }

	@Override
	protected List<FormItem> buildFields() {

        WidgetField pushTypeField = new WidgetField();
        pushTypeField.setName("PushHistoryType");
        pushTypeField.setCaption(getString(R.string.push_history_type_label));
        pushTypeField.setValueType(FieldType.STRING);
        pushTypeField.setType(WidgetField.WidgetType.DICTIONARY);
        pushTypeField.setLabel("PushHistoryType");
        pushTypeField.setRequired(true);
        pushTypeField.setVisible(true);
        pushTypeField.setEditableFlag(false);
        pushTypeField.setEditable(true);
        // Label and raw scope are set as a pair; buildSummaries reads the scope back from the
        // empty text, not from the label.
        pushTypeField.setText(getHistoryTypeLabel(filterState.getScope()));
        pushTypeField.setEmptyText(filterState.getScope());

        PeriodField periodField = new PeriodField();
        periodField.setText(filterState.getPeriod());
        periodField.setName("Period");
        periodField.setValueType(FieldType.DATE);
        periodField.setType(WidgetField.WidgetType.PERIOD);
        // Only these four period types are offered in the picker.
        periodField
                .addPeriodType(PeriodField.PeriodType.PERIOD)
                .addPeriodType(PeriodField.PeriodType.TODAY)
                .addPeriodType(PeriodField.PeriodType.THREE_DAYS)
                .addPeriodType(PeriodField.PeriodType.WEEK);
        periodField.setVisible(true);
        periodField.setEditableFlag(false);
        PeriodField.StartDateField code = new PeriodField.StartDateField("StartDatePeriod");
        // Both bounds come from filterState's code and title, as applyFieldValues copies them.
        code.setSecondaryValue(filterState.getCode());
        PeriodField.EndDateField label = new PeriodField.EndDateField("EndDatePeriod");
        label.setSecondaryValue(filterState.getTitle());
        periodField.setStartDate(code);
        periodField.setEndDate(label);

		List<FormItem> fields = new ArrayList<>();
        fields.add(pushTypeField);
        fields.add(periodField);

		return fields;
	}

    /**
     * Also works as the commit step: each widget's current value is written into filterState
     * before its chip is decided. A type chip appears only for a non-empty scope other than "all".
     * A period chip appears when at least one bound is set.
     */
    @Override
	protected List<FilterChip> buildSummaries() {
        List<FilterChip> chips = new ArrayList<>();
        FilterChip periodChip = null;

        for (Map.Entry<String, View> entry : fieldViews.entrySet()) {
            switch (entry.getKey()) {
                case "PushHistoryType": {
                    String scope = ((BaseFieldView) entry.getValue()).getFormField().getEmptyText();
                    filterState.setScope(scope);
                    if (!TextUtils.isEmpty(scope) && !"all".equals(scope)) {
                        chips.add(new FilterChip(
                                entry.getKey(),
                                getHistoryTypeLabel(scope)
                        ));
                    }
                    break;
                }
                case "Period":
                    PeriodField field = (PeriodField) ((BaseFieldView) entry.getValue()).getFormField();
	            	String startRaw = field.getStartDate().getSecondaryValue();
                    String endRaw = field.getEndDate().getSecondaryValue();
                    filterState.setPeriod(field.getText());
                    filterState.setCode(startRaw);
                    filterState.setTitle(endRaw);

                    if (TextUtils.isEmpty(startRaw) && TextUtils.isEmpty(endRaw))
                        break;

                    // Each bound is parsed with Long.parseLong, so non-numeric text throws
                    // NumberFormatException. A missing side shows "...": an empty start with a set
                    // end gives "... - <formatted day>".
                    String startFormatted = TextUtils.isEmpty(startRaw) ? "..." : DateUtils.formatDateOrPlaceholder(Long.valueOf(Long.parseLong(startRaw)));
                    String endFormatted = TextUtils.isEmpty(endRaw) ? "..." : DateUtils.formatDay(Long.parseLong(endRaw));

                    periodChip = new FilterChip(
                            entry.getKey(),
                            String.format("%s - %s", startFormatted, endFormatted)
                    );
                    break;
            }
        }

        // the period chip always goes first
        if (periodChip != null) {
            chips.add(0, periodChip);
        }

        return chips;
	}

	/**
	 * Hands the bundle's "DictionaryName" and "DictionaryItemData" entries straight to
	 * applyDictionaryValue.
	 */
	@Override
	public void onDictionaryClosed(Bundle arguments) {
        applyDictionaryValue(
                arguments.getString("DictionaryName"),
                (ContentValues) arguments.getParcelable("DictionaryItemData")
        );
	}

    /**
     * Does the reverse of buildSummaries: copies filterState into the existing widgets. The
     * default branch uses continue, so only the two known fields reach updateVisibility.
     */
    @Override
    protected void applyFieldValues() {
        for (Map.Entry<String, View> entry : fieldViews.entrySet()) {
            switch (entry.getKey()) {
                case "Period":
                    PeriodField field = (PeriodField) ((BaseFieldView) entry.getValue()).getFormField();
                    field.setText(filterState.getPeriod());
                    field.getStartDate().setSecondaryValue(filterState.getCode());
                    field.getEndDate().setSecondaryValue(filterState.getTitle());
                    break;
                case "PushHistoryType": {
                    WidgetField typeField = ((BaseFieldView) entry.getValue()).getFormField();
                    typeField.setText(getHistoryTypeLabel(filterState.getScope()));
                    typeField.setEmptyText(filterState.getScope());
                    break;
                }
                default:
                    continue;
            }

            ((BaseFieldView) entry.getValue()).updateVisibility();
        }
    }

}
