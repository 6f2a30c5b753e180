/*
 * Filter panel with a date-period selector and a min/max amount range, bound to a StatusCriteria
 * object through its generic slots. The period type goes in period, the start and end dates in
 * status and code, and the minimum and maximum amounts in note and tag. buildSummaries copies the
 * field contents into those slots and makes one chip per filled item, and applyFieldValues
 * restores them into the views. validateAmounts rejects a range whose maximum is below its minimum
 * by showing a tooltip, and chip removal resets the matching slots and notifies the listener.
 */
package filter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.account.AmountFormatter;
import app.account.DateUtils;
import app.account.ValueParser;
import app.criteria.StatusCriteria;
import app.util.DialogUtils;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.FieldType;
import com.valritix.mbcphone.widget.fields.BaseFieldView;
import com.valritix.mbcphone.widget.fields.FieldGroupLayout;
import com.valritix.mbcphone.widget.fields.model.FieldGroup;
import com.valritix.mbcphone.widget.fields.model.PeriodField;
import com.valritix.mbcphone.widget.fields.model.WidgetField;
import com.valritix.mbcphone.widget.fields.model.WidgetField.WidgetType;

import form.FormItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PeriodAmountForm extends FilterPanel {

	private StatusCriteria values;

	public PeriodAmountForm(Fragment f, ViewGroup filterChips, ViewGroup formHolder, StatusCriteria values) {
		super(f, filterChips, formHolder);
		this.values = values;
	}

	@Override
	public void onChipRemoved(String name) {
		switch (name) {
		   case "Period":
			// Removing the period chip resets the selector to the PERIOD type rather than null and
			// clears both date bounds.
			values.setPeriod(PeriodField.PeriodType.PERIOD.toString());
		    values.setStatus(null);
		    values.setCode(null);
			break;
		   case "AmountRange":
			values.setNote(null);
			values.setTag(null);
			break;
		}
		if (listener != null) {
			listener.onFiltersChanged();
		}
	}

	@Override
	protected List<FormItem> buildFields() {
		PeriodField field = new PeriodField();
		field.setText(values.getPeriod());
		field.setName("Period");
		field.setValueType(FieldType.DATE);
		field.setType(WidgetType.PERIOD);

		// Only these four period choices are offered, in this order.
		field.addPeriodType(PeriodField.PeriodType.PERIOD).addPeriodType(PeriodField.PeriodType.TODAY).addPeriodType(PeriodField.PeriodType.WEEK).addPeriodType(PeriodField.PeriodType.MONTH);

		field.setVisible(true);
		field.setEnabled(false);

		PeriodField.StartDateField startDateField = new PeriodField.StartDateField("StartDatePeriod");
		// Both bounds start without a secondary value; buildSummaries later reads the dates from
		// these secondary values as strings parsed with Long.parseLong.
		startDateField.setSecondaryValue(null);
		PeriodField.EndDateField endDateField = new PeriodField.EndDateField("EndDatePeriod");
		endDateField.setSecondaryValue(null);
		field.setStartDate(startDateField);
		field.setEndDate(endDateField);

		WidgetField min = new WidgetField();
		min.setName("MinAmount");
		min.setCaption(getString(R.string.min_amount_label));
		min.setValueType(FieldType.AMOUNT);
		min.setType(WidgetType.EDIT_TEXT);
		min.setVisible(true);
		min.setEnabled(true);
		min.setEditable(false);
		min.setText(values.getNote());

		WidgetField max = new WidgetField();
		max.setName("MaxAmount");
		max.setCaption(getString(R.string.max_amount_label));
		max.setValueType(FieldType.AMOUNT);
		max.setType(WidgetType.EDIT_TEXT);
		max.setVisible(true);
		max.setEnabled(true);
		max.setEditable(false);
		max.setText(values.getTag());

		// AmountRange is the fieldViews key and chip name used elsewhere, and the child names
		// MinAmount and MaxAmount are looked up with getField.
		FieldGroup group = new FieldGroup("AmountRange");
		group.addField(min);
		group.addField(max);

		List<FormItem> items = new ArrayList<>();
		items.add(field);
		items.add(group);

		return items;
	}

	@Override
	protected List<FilterChip> buildSummaries() {
		List<FilterChip> chips = new ArrayList<>();

		// The period chip is inserted at index 0 after the loop, so it leads the list whatever
		// order fieldViews iterates in.
		FilterChip periodChip = null;

        for (Map.Entry<String, View> entry : fieldViews.entrySet()) {
            View v = entry.getValue();
            switch (entry.getKey()) {
                case "Period":
                    PeriodField periodField = (PeriodField)((BaseFieldView) v).getFormField();
                    String from = periodField.getStartDate().getSecondaryValue();
                    String to = periodField.getEndDate().getSecondaryValue();
                    // The criteria are updated before the emptiness check, so clearing both dates
                    // still commits the empty values.
                    values.setPeriod(periodField.getText());
                    values.setStatus(from);
                    values.setCode(to);
                    // When neither bound is set no chip is made; continue moves the loop on to the
                    // next map entry.
                    if (TextUtils.isEmpty(from) && TextUtils.isEmpty(to))
                        continue;
                    String dateFrom, dateTo;

                    // A missing bound shows as "...", so a form with only an end date produces a
                    // chip such as "... - " followed by the formatted end date.
                    if (TextUtils.isEmpty(from))
                        dateFrom = "...";
                    else
                        dateFrom = DateUtils.formatDateOrPlaceholder(Long.valueOf(Long.parseLong(from)));

                    if (TextUtils.isEmpty(to))
                        dateTo = "...";
                    else
                        dateTo = DateUtils.formatDateOrPlaceholder(Long.parseLong(to));

                    periodChip = new FilterChip(entry.getKey(), String.format("%s - %s", dateFrom, dateTo));
                    break;
                case "AmountRange":

                    FieldGroupLayout groupLayout = (FieldGroupLayout) v;

                    FieldGroup group = groupLayout.getSubgroupField();
                    String min = group.getField("MinAmount").getText();
                    String max = group.getField("MaxAmount").getText();
                    values.setNote(group.getField("MinAmount").getText());
                    values.setTag(group.getField("MaxAmount").getText());
                    // For example, min 100 with max empty gives a chip with the formatted 100
                    // followed by " - ...".
                    if (TextUtils.isEmpty(min) && TextUtils.isEmpty(max))
                        continue;
                    if (TextUtils.isEmpty(min))
                        min = "...";
                    else
                        min = AmountFormatter.formatString(min);

                    if (TextUtils.isEmpty(max))
                        max = "...";
                    else
                        max = AmountFormatter.formatString(max);

                    chips.add(new FilterChip(entry.getKey(), String.format("%s - %s", min, max)));
                    break;
            }
        }

		if(periodChip!=null){
		    chips.add(0, periodChip);
        }

		return chips;
	}

	@Override
	protected void applyFieldValues() {
        for (Map.Entry<String, View> entry : fieldViews.entrySet()) {
            switch (entry.getKey()) {
                case "Period":
                    PeriodField pField = (PeriodField) ((BaseFieldView) entry.getValue()).getFormField();
                    pField.setText(values.getPeriod());
                    pField.getStartDate().setSecondaryValue(values.getStatus());
                    pField.getEndDate().setSecondaryValue(values.getCode());
                    ((BaseFieldView) entry.getValue()).updateVisibility();
                    break;
                case "AmountRange":
                    FieldGroup group = ((FieldGroupLayout) entry.getValue()).getSubgroupField();
                    group.getField("MinAmount").setText(values.getNote());
                    group.getField("MaxAmount").setText(values.getTag());
                    ((FieldGroupLayout) entry.getValue()).refreshState();
                    break;
            }
        }
	}
	
	@Override
	protected boolean validateAmounts() {
		// VALIDATE AMOUNTS
		FieldGroupLayout groupLayout = (FieldGroupLayout) fieldViews.get("AmountRange");
		// The check applies only when both amounts are filled; a single bound, or no AmountRange
		// view at all, passes.
		if (groupLayout != null) {

			FieldGroup group = groupLayout.getSubgroupField();
			String min = group.getField("MinAmount").getText();
			String max = group.getField("MaxAmount").getText();

			if (!TextUtils.isEmpty(min) && !TextUtils.isEmpty(max)) {

				// For example, min 500 and max 100 give a negative Double.compare result and the
				// form is rejected, while equal values pass; 0.0 is passed to ValueParser as the
				// fallback.
				double minv = ValueParser.asDouble(min, 0.0);
				double maxv = ValueParser.asDouble(max, 0.0);

				if (Double.compare(maxv, minv) < 0) {
					// Without an attached activity no tooltip is shown, and the method falls
					// through to return true.
					if (fragment.getActivity() != null) {

						String text = fragment.getString(R.string.min_amount_must_less_then_max_amount);
						// When the tooltip reports back, the minimum amount is cleared so a new
						// value can be entered.
						DialogUtils.showTooltipWithListener((AppCompatActivity) fragment.getActivity(), text, data -> clearMinAmountError(group, groupLayout, data));
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Clears the minimum amount, sets multiSelect on that field and refreshes the group layout so
	 * the view shows the change.
	 */
	private static void clearMinAmountError(FieldGroup group, FieldGroupLayout groupLayout, Bundle data) {
		group.getField("MinAmount").setText(null);
		group.getField("MinAmount").setMultiSelect(true);
		groupLayout.refreshState();
	}

}
