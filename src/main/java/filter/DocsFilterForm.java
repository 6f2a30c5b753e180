/*
 * Binds a document-list filter to a ScopeCriteria object, in both directions. The constructor
 * loads the category titles. buildFields creates a period field, a category field and, when there
 * is more than one value, a document type field, each seeded from the criteria. The picker
 * callbacks fill and read those fields. buildSummaries copies the field values back into the
 * criteria and turns them into chips. onChipRemoved and applyFieldValues reset the criteria and
 * push it back into the field views. The criteria is shared mutable state, and its region and
 * category properties carry the period's start and end dates.
 */
package filter;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.account.DateUtils;
import app.account.PaymentFormatUtils;
import app.client.AppContext;
import app.criteria.ScopeCriteria;
import app.model.ListItem;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.FieldType;
import com.valritix.mbcphone.widget.fields.BaseFieldView;
import com.valritix.mbcphone.widget.fields.model.PeriodField;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import form.FormItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DocsFilterForm extends FilterPanel {

	/**
	 * The same criteria instance is changed in place by buildSummaries and onChipRemoved, so
	 * whoever passed it in sees every change.
	 */
	private ScopeCriteria filter;
	/**
	 * Titles handed to the category picker, with the sentinel "ALL" at index 0; they are filled
	 * once, during construction.
	 */
	private ArrayList<String> categoryItems;

	public DocsFilterForm(Fragment fragment, ViewGroup chipContainer, ViewGroup fieldsContainer, ScopeCriteria filter) {
		super(fragment, chipContainer, fieldsContainer);
		this.filter = filter;
		// Must run before any picker opens, because onBeforeDictionary passes categoryItems
		// straight through; it reads getValues()[0], so the criteria needs at least one value.
		loadCategories();
	}

	/**
	 * A null code means no type restriction and shows the generic "all" label; any other code is
	 * resolved to its readable name.
	 */
	private String docTypeLabel(String code) {
		return code == null? getString(R.string.label_all) : PaymentFormatUtils.getDocumentTypeName(AppContext.getInstance(), code);
	}

	private void loadCategories() {
		List<ListItem> categories = MBSClient.getInstance().getUserSession().getCategoryItems(filter.getValues()[0], "MyDocsList");
		// The extra slot of capacity is for the leading "ALL" entry.
		categoryItems = new ArrayList<String>(categories.size() + 1);
		// first entry stands for "no category restriction"
		categoryItems.add("ALL");
		for (ListItem category: categories) {
			categoryItems.add(category.getTitle());
		}
	}

	@Override
	protected List<FormItem> buildFields() {
		PeriodField periodField = new PeriodField();
		periodField.setText(filter.getPeriod());
		periodField.setName("Period");
		periodField.setValueType(FieldType.DATE);
		periodField.setType(WidgetField.WidgetType.PERIOD);
		periodField.addPeriodType(PeriodField.PeriodType.PERIOD)
			.addPeriodType(PeriodField.PeriodType.TODAY)
			.addPeriodType(PeriodField.PeriodType.WEEK)
			.addPeriodType(PeriodField.PeriodType.MONTH);
		periodField.setVisible(true);
		periodField.setLabelVisible(false);

		// The secondary values of the start and end fields hold the chosen dates as strings that
		// Long.parseLong can read. They start from the filter's region and category, empty meaning
		// open-ended.
		PeriodField.StartDateField startDatePeriod = new PeriodField.StartDateField("StartDatePeriod");
		startDatePeriod.setSecondaryValue(filter.getRegion());
		PeriodField.EndDateField endDatePeriod = new PeriodField.EndDateField("EndDatePeriod");
		endDatePeriod.setSecondaryValue(filter.getCategory());

		periodField.setStartDate(startDatePeriod);
		periodField.setEndDate(endDatePeriod);

		WidgetField categoryField = new WidgetField();
		categoryField.setName("Category");
		categoryField.setCaption(getString(R.string.category));
		categoryField.setValueType(FieldType.STRING);
		categoryField.setType(WidgetField.WidgetType.DICTIONARY);
		categoryField.setRequired(true);
		categoryField.setLabel("Categories");
		categoryField.setVisible(true);
		categoryField.setLabelVisible(false);
		categoryField.setEditable(false);
		categoryField.setScale(1);
		// The visible text holds the readable category name, while the empty text carries the raw
		// category code; buildSummaries and onDictionaryClosed read that code back through
		// getEmptyText.
		categoryField.setText(PaymentFormatUtils.getDocumentCategoryName(AppContext.getInstance(), filter.getScope()));
		categoryField.setEmptyText(filter.getScope());

		WidgetField typeField = null;
		// The type field is built only when the criteria has two or more values, so the form holds
		// either two fields or three.
		if (filter.getValues().length > 1) {
			typeField = new WidgetField();
			typeField.setName("DocumentType");
			typeField.setCaption(getString(R.string.document_type));
			typeField.setValueType(FieldType.STRING);
			typeField.setType(WidgetField.WidgetType.DICTIONARY);
			typeField.setRequired(true);
			typeField.setLabel("DocumentsTypes");
			typeField.setVisible(true);
			typeField.setLabelVisible(false);
			typeField.setEditable(false);
			typeField.setScale(1);
			typeField.setText(docTypeLabel(filter.getCode()));
			typeField.setEmptyText(filter.getCode());
		}

		List<FormItem> fields = new ArrayList<FormItem>();
		fields.add(periodField);
		fields.add(categoryField);
		if (typeField != null) {
			fields.add(typeField);
		}
		return fields;
	}

	@Override
	protected void onBeforeDictionary(String fieldName, String dictionaryType, Bundle args) {
		// The dictionary type matches the label set on each field in buildFields, which is how a
		// picker request is routed to the right item list.
		if ("Categories".equals(dictionaryType)) {
			args.putStringArrayList("DICTIONARY_ITEMS", categoryItems);
		} else if ("DocumentsTypes".equals(dictionaryType)) {
			args.putBoolean("ShowItemAll", true);
			// The document type picker lists the criteria's values and adds an "all" choice;
			// choosing it leads to a null code elsewhere.
			args.putStringArray("DICTIONARY_ITEMS", filter.getValues());
		}
	}

	@Override
	protected List<FilterChip> buildSummaries() {
		List<FilterChip> chips = new ArrayList<FilterChip>();
		// The period chip is kept apart from the others so it can be placed first whatever order
		// fieldViews iterates in.
		FilterChip datePeriodChip = null;

		for (Map.Entry<String, View> entry : fieldViews.entrySet()) {
			switch (entry.getKey()) {
				case "Period": {
					PeriodField field = (PeriodField) ((BaseFieldView) entry.getValue()).getFormField();
					String startDate = field.getStartDate().getSecondaryValue();
					String endDate = field.getEndDate().getSecondaryValue();
					// The criteria is updated even when no chip results, so clearing both dates is
					// still saved.
					filter.setPeriod(field.getText());
					filter.setRegion(startDate);
					filter.setCategory(endDate);

					// A chip appears if at least one bound is set; for example, an empty start and
					// a set end give "... - <formatted end>".
					if (!TextUtils.isEmpty(startDate) || !TextUtils.isEmpty(endDate)) {
						startDate = TextUtils.isEmpty(startDate)? "..." : DateUtils.formatDateOrPlaceholder(Long.parseLong(startDate));
						endDate = TextUtils.isEmpty(endDate)? "..." : DateUtils.formatDateOrPlaceholder(Long.parseLong(endDate));
						datePeriodChip = new FilterChip(entry.getKey(), String.format("%s - %s", startDate,  endDate));
					}
					break;
				}
				case "Category": {
					String category = ((BaseFieldView) entry.getValue()).getFormField().getEmptyText();
					filter.setScope(category);
					// "ALL" is the no-restriction sentinel, so it is stored in the criteria but
					// produces no chip.
					if (!"ALL".equals(category)) {
						String categoryName = PaymentFormatUtils.getDocumentCategoryName(AppContext.getInstance(), category);
						chips.add(new FilterChip(entry.getKey(), categoryName));
					}
					break;
				}
				case "DocumentType": {
					String code = ((BaseFieldView) entry.getValue()).getFormField().getEmptyText();
					filter.setCode(code);
					// A null code means all document types, so it is stored but yields no chip.
					if (code != null) {
						chips.add(new FilterChip(entry.getKey(), docTypeLabel(code)));
					}
					break;
				}
			}
		}
		if (datePeriodChip != null) {
			// Inserting at index 0 puts the date range ahead of the category and type chips.
			chips.add(0, datePeriodChip);
		}
		return chips;
	}

	@Override
	protected boolean validateAmounts() {
		return true;
	}

	@Override
	public void onDictionaryClosed(Bundle args) {
		String dictionaryType = args.getString("DictionaryName");
		// Results without a dictionary name, or without item data, leave every field unchanged.
		if (dictionaryType == null) {
			return;
		}
		ContentValues itemData = args.getParcelable("DictionaryItemData");
		if ("Categories".equals(dictionaryType) && itemData != null) {
			String categoryValue = itemData.getAsString("Value");
			BaseFieldView categoryView = (BaseFieldView) fieldViews.get("Category");
			if (categoryView == null) {
				return;
			}
			WidgetField categoryField = categoryView.getFormField();
			categoryField.setText(PaymentFormatUtils.getDocumentCategoryName(AppContext.getInstance(), categoryValue));
			categoryField.setEmptyText(categoryValue);
			// After the text and code change, the view is refreshed so it shows the new value.
			categoryView.updateVisibility();
		} else if ("DocumentsTypes".equals(dictionaryType) && itemData != null) {
			// The picked value is the raw document type code; it is kept as the empty text so
			// buildSummaries can read it back.
			String docTypeValue = itemData.getAsString("Value");
			BaseFieldView categoryView = (BaseFieldView) fieldViews.get("DocumentType");
			if (categoryView == null) {
				return;
			}
			WidgetField categoryField = categoryView.getFormField();
			categoryField.setText(docTypeLabel(docTypeValue));
			categoryField.setEmptyText(docTypeValue);
			categoryView.updateVisibility();
		}
	}

	@Override
	public void onChipRemoved(String fieldName) {
		switch (fieldName) {
			case "Category": {
				// Resets to the same "ALL" sentinel that heads the category list, which
				// buildSummaries treats as no chip.
				filter.setScope("ALL");
				break;
			}
			case "Period": {
				// Resets to the PERIOD type and clears both stored dates, so the next summary
				// builds no date chip.
				filter.setPeriod(PeriodField.PeriodType.PERIOD.toString());
				filter.setRegion(null);
				filter.setCategory(null);
				break;
			}
			case "DocumentType": {
				filter.setCode(null);
				break;
			}
		}

		// The listener is inherited and may be null; when set, it is notified after every removal,
		// even for a field name that matches no case.
		if (listener != null) {
			listener.onFiltersChanged();
		}
	}

	@Override
	protected void applyFieldValues() {
		// This is the reverse of buildSummaries: the criteria values are written back into the
		// existing field views.
		for (Map.Entry<String, View> entry : fieldViews.entrySet()) {
			switch (entry.getKey()) {
				case "Period": {
					PeriodField field = (PeriodField) ((BaseFieldView) entry.getValue()).getFormField();
					field.setText(filter.getPeriod());
					field.getStartDate().setSecondaryValue(filter.getRegion());
					field.getEndDate().setSecondaryValue(filter.getCategory());
					break;
				}
				case "Category": {
					WidgetField categoryField = ((BaseFieldView) entry.getValue()).getFormField();
					categoryField.setText(PaymentFormatUtils.getDocumentCategoryName(AppContext.getInstance(), filter.getScope()));
					categoryField.setEmptyText(filter.getScope());
					break;
				}
				case "DocumentType": {
					WidgetField docTypeField = ((BaseFieldView) entry.getValue()).getFormField();
					docTypeField.setText(docTypeLabel(filter.getCode()));
					docTypeField.setEmptyText(filter.getCode());
					break;
				}
				default:
					// Views under any other key skip the refresh below; only the three known
					// fields are updated and redrawn.
					continue;
			}
			((BaseFieldView) entry.getValue()).updateVisibility();
		}
	}
}
