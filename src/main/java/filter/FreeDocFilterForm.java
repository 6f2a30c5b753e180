package filter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.account.DateUtils;
import app.criteria.DocumentCriteria;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.FieldType;
import com.valritix.mbcphone.widget.fields.BaseFieldView;
import com.valritix.mbcphone.widget.fields.model.PeriodField;
import com.valritix.mbcphone.widget.fields.model.WidgetField;
import form.FormItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Filter form for free text documents.
 */
public class FreeDocFilterForm extends FilterPanel {
    /**
     * Criteria shared with the caller. Fields are filled from it, and buildSummaries writes the
     * edited values back into it.
     */
    private DocumentCriteria criteria;

    public FreeDocFilterForm(Fragment fragment, ViewGroup toggle, ViewGroup panel, DocumentCriteria criteria) {
        super(fragment, toggle, panel);
        this.criteria = criteria;
    }

    /**
     * Stores the period type and both bounds in criteria. Doc type is checked first, then
     * direction, and the slots chosen here must match loadFieldValues so a saved period is read
     * back from the same place.
     */
    private void saveFieldValues(PeriodField formField) {
        String periodType = formField.getText();
        String periodFrom = formField.getStartDate().getSecondaryValue();
        String periodTo = formField.getEndDate().getSecondaryValue();

        if ("FreeDocFromBank".equals(criteria.getDocType())) {
            criteria.setPeriodFrom(periodType);
            criteria.setCounterparty(periodFrom);
            criteria.setAccount(periodTo);

        } else if ("DRAFTS".equals(criteria.getDirection())) {
            criteria.setPeriodUnit(periodType);
            criteria.setReason(periodFrom);
            criteria.setRemark(periodTo);

        } else {
            criteria.setPeriodTo(periodType);
            criteria.setOwner(periodFrom);
            criteria.setRecipient(periodTo);
        }
    }

    /**
     * Mirror of saveFieldValues. Doc type "FreeDocFromBank" wins over direction "DRAFTS", and
     * every other case uses the third set of slots.
     */
    private void loadFieldValues(PeriodField formField) {
        String periodType;
        String periodFrom;
        String periodTo;

        if ("FreeDocFromBank".equals(criteria.getDocType())) {
            periodType = criteria.getPeriodFrom();
            periodFrom = criteria.getCounterparty();
            periodTo = criteria.getAccount();

        } else {
            periodType = "DRAFTS".equals(criteria.getDirection()) ? criteria.getPeriodUnit() : criteria.getPeriodTo();
            periodFrom = "DRAFTS".equals(criteria.getDirection()) ? criteria.getReason() : criteria.getOwner();
            periodTo = "DRAFTS".equals(criteria.getDirection()) ? criteria.getRemark() : criteria.getRecipient();
        }

        formField.setText(periodType);
        formField.getStartDate().setSecondaryValue(periodFrom);
        formField.getEndDate().setSecondaryValue(periodTo);
    }

    @Override
    public void onChipRemoved(String fieldId) {
        // Removing the period chip resets its type to PERIOD and clears both bounds in the slots
        // picked by doc type and direction. Removing the unread chip sets level to "0". Any other
        // id changes nothing, but the listener is still notified.
        switch (fieldId) {
            case "Period":
                String periodType = PeriodField.PeriodType.PERIOD.toString();
                if ("FreeDocFromBank".equals(criteria.getDocType())) {
                    criteria.setPeriodFrom(periodType);
                    criteria.setCounterparty(null);
                    criteria.setAccount(null);

                } else if ("DRAFTS".equals(criteria.getDirection())) {
                    criteria.setPeriodUnit(periodType);
                    criteria.setReason(null);
                    criteria.setRemark(null);

                } else {
                    criteria.setPeriodTo(periodType);
                    criteria.setOwner(null);
                    criteria.setRecipient(null);
                }
                break;
            case "UnreadFreeDocumentsFromBank":
                criteria.setLevel("0");
                break;
        }
        if (listener != null) {
            listener.onFiltersChanged();
        }
    }

    @Override
    protected List<FormItem> buildFields() {
        List<FormItem> formItems = new ArrayList<>();
        String id = "FreeDocFromBank";

        PeriodField periodField = new PeriodField();
        periodField.setName("Period");
        periodField.setValueType(FieldType.DATE);
        periodField.setType(WidgetField.WidgetType.PERIOD);
        periodField.addPeriodType(PeriodField.PeriodType.PERIOD)
                .addPeriodType(PeriodField.PeriodType.TODAY)
                .addPeriodType(PeriodField.PeriodType.WEEK)
                .addPeriodType(PeriodField.PeriodType.MONTH);
        periodField.setVisible(true);
        periodField.setEnabled(false);
        PeriodField.StartDateField startDateField = new PeriodField.StartDateField("StartDatePeriod");
        PeriodField.EndDateField endDateField = new PeriodField.EndDateField("EndDatePeriod");
        periodField.setStartDate(startDateField);
        periodField.setEndDate(endDateField);
        // loadFieldValues writes through getStartDate and getEndDate, so both date fields are
        // attached before it runs.
        loadFieldValues(periodField);

        WidgetField unreadField = new WidgetField();
        unreadField.setName("UnreadFreeDocumentsFromBank");
        unreadField.setCaption(fragment.getContext().getString(R.string.freeDocumentFromBankFilterUnread));
        unreadField.setType(WidgetField.WidgetType.SWITCH);
        unreadField.setVisible(true);
        unreadField.setText(criteria.getLevel());

        // The unread switch is added for every doc type. Outside FreeDocFromBank only its label is
        // hidden.
        if (!criteria.getDocType().equals(id)) {
            unreadField.setLabelVisible(false);
        }
        formItems.add(periodField);
        formItems.add(unreadField);
        return formItems;
    }

    @Override
    protected List<FilterChip> buildSummaries() {
        List<FilterChip> chips = new ArrayList<>();
        FilterChip periodChip = null;
        String id = "FreeDocFromBank";

        for (Map.Entry<String, View> entry : fieldViews.entrySet()) {
            switch (entry.getKey()) {
                case "Period":
                    PeriodField formField = (PeriodField) ((BaseFieldView) entry.getValue()).getFormField();
                    String startDatePeriod = formField.getStartDate().getSecondaryValue();
                    String endDatePeriod = formField.getEndDate().getSecondaryValue();
                    // Saved even when both bounds are empty, so clearing the period in the form
                    // also clears it in criteria.
                    saveFieldValues(formField);

                    if (!TextUtils.isEmpty(startDatePeriod) || !TextUtils.isEmpty(endDatePeriod)) {
                        // A non-empty bound must be a decimal long, or Long.parseLong throws
                        // NumberFormatException. A missing side shows as "...", so a period with
                        // only an end reads "... - <end>".
                        String from = TextUtils.isEmpty(startDatePeriod) ? "..." : DateUtils.formatDateOrPlaceholder(Long.valueOf(Long.parseLong(startDatePeriod)));
                        String to = TextUtils.isEmpty(endDatePeriod) ? "..." : DateUtils.formatDateOrPlaceholder(Long.parseLong(endDatePeriod));

                        periodChip = new FilterChip(entry.getKey(), String.format("%s - %s", from, to));
                    }
                    break;
                case "UnreadFreeDocumentsFromBank":
                    WidgetField unreadField = ((BaseFieldView) entry.getValue()).getFormField();
                    criteria.setLevel(unreadField.getText());

                    // Level is saved for every doc type, but the chip appears only when the switch
                    // reads "1" and the doc type is FreeDocFromBank.
                    if ("1".equals(unreadField.getText()) && criteria.getDocType().equals(id)) {
                        chips.add(new FilterChip(entry.getKey(), fragment.getContext().getString(R.string.freeDocumentFromBankFilterUnread)));
                    }
                    break;
            }
        }

        // The period chip always goes first, whatever order fieldViews yields.
        if (periodChip != null) {
            chips.add(0, periodChip);
        }
        return chips;
    }

    @Override
    protected boolean validateAmounts() {
        return true; // No amount fields to validate in free document filter.
    }

    @Override
    protected void applyFieldValues() {
        for (Map.Entry<String, View> entry : fieldViews.entrySet()) {
            switch (entry.getKey()) {
                case "Period":
                    loadFieldValues((PeriodField) ((BaseFieldView) entry.getValue()).getFormField());
                    break;
                case "UnreadFreeDocumentsFromBank":
                    ((BaseFieldView) entry.getValue()).getFormField().setText(criteria.getLevel());
                    break;
                // Views with other keys are skipped and not refreshed.
                default:
                    continue;
            }
            ((BaseFieldView) entry.getValue()).updateVisibility();
        }
    }
}
