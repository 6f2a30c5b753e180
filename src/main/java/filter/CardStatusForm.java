/*
 * Filter panel for card searches that binds three fields (a status picked from a dictionary, a
 * card number and an owner name) to a KindCriteria object. buildSummaries copies the field
 * contents into the criteria and turns each non-empty field into a chip. applyFieldValues pushes
 * the criteria back into the views, while chip removal and a dictionary pick change the shared
 * criteria or the field state. The field names double as fieldViews keys and chip names, so they
 * must stay identical across every method.
 */
package filter;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.criteria.KindCriteria;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.FieldType;
import com.valritix.mbcphone.widget.fields.BaseFieldView;
import com.valritix.mbcphone.widget.fields.model.WidgetField;
import com.valritix.mbcphone.widget.fields.model.WidgetField.WidgetType;

import form.FormItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CardStatusForm extends FilterPanel {

	/**
	 * Criteria object passed in by the caller and changed in place by chip removal and by
	 * buildSummaries.
	 */
	private KindCriteria values;

	public CardStatusForm(Fragment f, ViewGroup filterChips, ViewGroup formHolder, KindCriteria values) {
		super(f, filterChips, formHolder);
		this.values = values;
	}

	@Override
	public void onChipRemoved(String name) {
		// Removing the status chip clears both the status id and its display name, since the field
		// keeps both and the chip only shows the name.
		switch (name) {
           case "Status":
           	values.setStatus(null);
		    values.setPeriod(null);
			break;
           case "CardNumber":
           values.setCode(null);
			break;
           case "CardOwner":
           	   values.setNote(null);
			break;
		}
		// The listener is optional; without one the criteria still change, but no refresh is
		// triggered.
		if (listener != null) {
			listener.onFiltersChanged();
		}
	}

	@Override
	protected List<FormItem> buildFields() {

		WidgetField status = new WidgetField();
		status.setName("Status");
		status.setCaption(getString(R.string.status));
		status.setValueType(FieldType.STRING);
		status.setType(WidgetType.DICTIONARY);
		// This label is the dictionary name that onDictionaryClosed matches, so both strings must
		// change together.
		status.setLabel("CCCardStatus");
		status.setVisible(true);
		status.setEnabled(false);
		status.setEditable(false);
		status.setRequired(true);
		// The empty-text slot carries the selected status id and the text carries its display
		// name; buildSummaries and applyFieldValues rely on the same split.
		status.setEmptyText(values.getStatus());
		status.setText(values.getPeriod());
		

		WidgetField code = new WidgetField();
		code.setName("CardNumber");
		code.setCaption(getString(R.string.card_number));
		code.setValueType(FieldType.STRING);
		code.setType(WidgetType.EDIT_TEXT);
		code.setVisible(true);
		code.setEnabled(true);
		code.setEditable(true);
		code.setText(values.getCode());

		WidgetField note = new WidgetField();
		note.setName("CardOwner");
		note.setCaption(getString(R.string.label_owner_name));
		note.setValueType(FieldType.STRING);
		note.setType(WidgetType.EDIT_TEXT);
		note.setVisible(true);
		note.setEnabled(true);
		note.setEditable(true);
		note.setText(values.getNote());


		List<FormItem> items = new ArrayList<>();
		items.add(status);
		items.add(code);
		items.add(note);

		return items;
	}

	@Override
	protected List<FilterChip> buildSummaries() {
		List<FilterChip> chips = new ArrayList<FilterChip>();
		// The status chip is held back and inserted at index 0 at the end, so it comes first
		// whatever order fieldViews iterates in.
		FilterChip statusChip = null;
		for (Map.Entry<String, View> entry : fieldViews.entrySet()) {
			View v = entry.getValue();
			switch (entry.getKey()) {
               case "Status":
                   // Besides building chips, each case writes the field contents back into the
                   // criteria, so calling this commits the form.
                   String statusText = ((BaseFieldView) v).getFormField().getText();
                   values.setPeriod(statusText);
                   values.setStatus(((BaseFieldView) v).getFormField().getEmptyText());
                   // For example, a chosen status named Active with id A gives a chip showing
                   // Active, while an empty name gives no chip even if an id remains.
                   if (!TextUtils.isEmpty(statusText)) {
                       statusChip = new FilterChip(entry.getKey(), statusText);
                   }
                   break;
               case "CardNumber":
                   String code = ((BaseFieldView) v).getFormField().getText();
                   values.setCode(code);
                   if (!TextUtils.isEmpty(code)) {
                       chips.add(new FilterChip(entry.getKey(), code));
                   }
                   break;
               case "CardOwner":

                   String note = ((BaseFieldView) v).getFormField().getText();
                   values.setNote(note);
                   if (!TextUtils.isEmpty(note)) {
                       chips.add(new FilterChip(entry.getKey(), note));
                   }
                   break;
			}
		}
		
		if(statusChip!=null){
			chips.add(0, statusChip);
		}
		return chips;
	}

	@Override
	protected boolean validateAmounts() {
		// This panel has no amount fields, so validation always passes.
		return true;
	}

	@Override
	public void onDictionaryClosed(Bundle data) {
		String dictionaryName = data.getString("DictionaryName");

		if (dictionaryName == null) {
			return;
		}
		// This local ContentValues shadows the criteria field, so values below refers to the
		// picked dictionary row.
		ContentValues values = data.getParcelable("DictionaryItemData");
		if ("CCCardStatus".equals(dictionaryName)) {

			BaseFieldView dictionary = (BaseFieldView) fieldViews.get("Status");
			if (dictionary != null) {
				// SystemStatus goes into the empty-text slot and StatusName into the text,
				// matching how buildSummaries reads them back.
				String dictionaryItemId = values.getAsString("SystemStatus");
				String dictionaryItemName = values.getAsString("StatusName");
				dictionary.getFormField().setEmptyText((dictionaryItemId));
				dictionary.getFormField().setText(dictionaryItemName);
				dictionary.updateVisibility();
			}
		}
	}

	@Override
	protected void applyFieldValues() {
		for (Map.Entry<String, View> entry : fieldViews.entrySet()) {
			switch (entry.getKey()) {
               case "Status":
                   WidgetField dField = ((BaseFieldView) entry.getValue()).getFormField();
                   dField.setText(values.getPeriod());
                   dField.setEmptyText(values.getStatus());
                   break;
               case "CardNumber":
                   ((BaseFieldView) entry.getValue()).getFormField().setText(values.getCode());
                   break;
               case "CardOwner":
                   ((BaseFieldView) entry.getValue()).getFormField().setText(values.getNote());
                   break;
               default:
                   // Keys that are not handled here skip the updateVisibility call below.
                   continue;
			}
			((BaseFieldView) entry.getValue()).updateVisibility();
		}
	}

}
