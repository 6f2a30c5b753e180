/*
 * Lets the user pick a reporting period from a scrollable row of radio buttons, one per period
 * type, and shows the resulting start and end dates in two text boxes. updateVisibility() builds
 * the ordered set of types, recreates the buttons and replays the stored selection through
 * onCheckedChanged(). That method fills the start and end parts of the PeriodField with day
 * milliseconds and notifies the listener. Only the PERIOD type enables the date boxes; tapping one
 * tags this view with the chosen part and asks the listener for a date picker. onLayout() and
 * onCheckedChanged() keep the checked button scrolled fully into view.
 */
package com.valritix.mbcphone.widget.fields;

import app.account.DateUtils;
import app.account.ValueParser;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.styled.StyledButtonsRadioGroup;
import com.valritix.mbcphone.view.styled.StyledTextInputEditText;
import com.valritix.mbcphone.view.styled.StyledTextInputLayout;
import com.valritix.mbcphone.widget.fields.model.PeriodField;

import java.util.Calendar;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import listeners.FieldsListener;

public class PeriodFieldView extends BaseFieldView implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private StyledButtonsRadioGroup radioGroup;
    private HorizontalScrollView scrollView;
    private StyledTextInputEditText dateFromEdit;
    private StyledTextInputEditText dateToEdit;
    private StyledTextInputLayout dateFromLayout;
    private StyledTextInputLayout dateToLayout;

    /**
     * Ordered by the field's comparator, or by type value when none is set; rebuilt on each
     * updateVisibility().
     */
    private Set<PeriodField.PeriodType> periodTypes;

    public PeriodFieldView(Context context, PeriodField formField, FieldsListener listener) {
        super(context, formField, listener);
    }

    /**
     * Preference order is NOT_SET, then PERIOD, otherwise the last type in set order, the highest
     * under the comparator. The set is not empty here, since initPeriodTypes() falls back to the
     * four defaults when the field gives no types.
     */
    private PeriodField.PeriodType getDefaultPeriodType() {
        if (periodTypes.contains(PeriodField.PeriodType.NOT_SET))
            return PeriodField.PeriodType.NOT_SET;
        else if (periodTypes.contains(PeriodField.PeriodType.PERIOD))
            return PeriodField.PeriodType.PERIOD;
        else {
            PeriodField.PeriodType result = null;
            for (PeriodField.PeriodType item: periodTypes)
                result = item;
            return result;
        }
    }

    /**
     * Used when the field supplies a null or empty list of types.
     */
    private Set<PeriodField.PeriodType> getDefaultPeriodTypes() {
        Set<PeriodField.PeriodType> types = new HashSet<>(4);
        types.add(PeriodField.PeriodType.PERIOD);
        types.add(PeriodField.PeriodType.DAY);
        types.add(PeriodField.PeriodType.THREE_DAYS);
        types.add(PeriodField.PeriodType.NOT_SET);
        return types;
    }

    private Comparator<PeriodField.PeriodType> getDefaultPeriodTypesComparator() {
        return PeriodFieldView::compareTypes;
    }

    private String formatDate(Calendar c) {
        // Keeps only the local calendar day and converts it to UTC midnight milliseconds, stored
        // as a decimal string.
        return String.valueOf(DateUtils.utcDateMillis(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE)));
    }

    private PeriodField.PeriodType parsePeriodType(String value) {
        // The text must parse to an integer equal to some type's getValue(); when it does not
        // parse or matches no type, getDefaultPeriodType() is used.
        Integer val = ValueParser.asInt(value, null);
        PeriodField.PeriodType result = null;
        if (val != null) {
            for (PeriodField.PeriodType type : PeriodField.PeriodType.values())
                if (type.getValue() == val) {
                    result = type;
                    break;
                }
        }
        return result == null ? getDefaultPeriodType() : result;
    }

    private static int compareTypes(PeriodField.PeriodType lhs, PeriodField.PeriodType rhs) {
        // Ascending by getValue(); in a TreeSet, two types with the same value count as
        // duplicates, and only the first one added is kept.
        return lhs.getValue() - rhs.getValue();
    }

    private void clearDates() {
        ((PeriodField) formField).getStartDate().setSecondaryValue("");
        ((PeriodField) formField).getEndDate().setSecondaryValue("");
    }

    private void setMonthRange() {
        // The range is one month ending today, both ends included: on 15 March the end is 15 March
        // and the start is 15 February plus one day, 16 February.
        Calendar today = Calendar.getInstance();
        ((PeriodField) formField).getEndDate().setSecondaryValue(formatDate(today));
        today.add(Calendar.MONTH, -1);
        today.add(Calendar.DATE, 1);
        ((PeriodField) formField).getStartDate().setSecondaryValue(formatDate(today));
    }

    private void setThreeDaysRange() {
        Calendar tt = Calendar.getInstance();
        ((PeriodField) formField).getEndDate().setSecondaryValue(formatDate(tt));
        // Two days back gives three days counting today: on 15 March the range is 13 to 15 March.
        tt.add(Calendar.DATE, -2);
        ((PeriodField) formField).getStartDate().setSecondaryValue(formatDate(tt));
    }

    /**
     * Start and end both get today's start value, making a one-day range.
     */
    private void setTodayRange() {
        ((PeriodField) formField).getStartDate().setSecondaryValue(String.valueOf(DateUtils.getTodayStart()));
        ((PeriodField) formField).getEndDate().setSecondaryValue(String.valueOf(DateUtils.getTodayStart()));
    }

    private void setWeekRange() {
        // On 15 March this gives 9 March to 15 March, seven days including both ends.
        Calendar today = Calendar.getInstance();
        ((PeriodField) formField).getEndDate().setSecondaryValue(formatDate(today));
        today.add(Calendar.WEEK_OF_YEAR, -1);
        today.add(Calendar.DATE, 1);
        ((PeriodField) formField).getStartDate().setSecondaryValue(formatDate(today));
    }

    private void updateDateTexts() {
        String startDate = ((PeriodField) formField).getStartDate().getSecondaryValue();
        String endDate = ((PeriodField) formField).getEndDate().getSecondaryValue();

        // A missing or unparsable value leaves null, which empties the matching text box.
        String start = null;
        if (!TextUtils.isEmpty(startDate)) {
            Long startVal = ValueParser.asLong(startDate, null);
            if (startVal != null)
                start = DateUtils.formatDateOrPlaceholder(startVal);
        }

        String end = null;
        if (!TextUtils.isEmpty(endDate)) {
            Long endVal = ValueParser.asLong(endDate, null);
            if (endVal != null)
                end = DateUtils.formatDateOrPlaceholder(endVal);
        }
        dateFromEdit.setText(start);
        dateToEdit.setText(end);
    }

    private void initPeriodTypes() {
        PeriodField field = ((PeriodField) formField);
        Comparator<PeriodField.PeriodType> comparator = field.getComparator() == null ?
                getDefaultPeriodTypesComparator() : field.getComparator();
        // A new set is made on every call, so changes to the model's types or comparator show up
        // on the next updateVisibility().
        periodTypes = new TreeSet<>(comparator);
        periodTypes.addAll(field.getPeriodTypes() == null || field.getPeriodTypes().isEmpty() ?
                getDefaultPeriodTypes() : field.getPeriodTypes());
    }

    // Scrolls the button row so that a partly hidden button becomes fully visible.
    private void scrollToView(View target) {
        Rect scrollArea = new Rect();
        target.getGlobalVisibleRect(scrollArea);
        Rect chkGroupBounds = new Rect();
        radioGroup.getGlobalVisibleRect(chkGroupBounds);
        // If the visible part of the button starts at the row's left edge, the button is clipped
        // on the left and the scroll goes left (negative); otherwise it goes right.
        int direction = (scrollArea.left == chkGroupBounds.left ? -1 : 1);
        // The amount is the hidden width: a 200 px button with 150 px visible at the right edge
        // gives diff = +50, and a fully visible button gives 0, so no scroll.
        int diff = (direction) * (target.getMeasuredWidth() - (scrollArea.right - scrollArea.left));
        if (diff != 0)
            scrollView.smoothScrollBy(diff, 0);
    }

    @Override
    public void bindViews() {
        super.bindViews();
        dateFromLayout = findViewById(R.id.dateFromInputLayout);
        dateFromEdit = findViewById(R.id.dateFromEditText);
        dateToLayout = findViewById(R.id.dateToInputLayout);
        dateToEdit = findViewById(R.id.dateToEditText);
        scrollView = findViewById(R.id.scrollView);
        radioGroup = findViewById(R.id.radio_group);
        dateFromLayout.setHint(getContext().getString(R.string.select_date_from_label));
        dateToLayout.setHint(getContext().getString(R.string.select_date_to_label));
        // Run after the hints and views are bound, since it fills the radio row and the date
        // texts.
        updateVisibility();
    }

    @Override
    public void updateVisibility() {
        super.updateVisibility();
        initPeriodTypes();
        if (formField.isEditable()) {
            radioGroup.setVisibility(VISIBLE);
            // Computed before the buttons exist; the tag lookup below matches it against the tags
            // set on the new buttons.
            PeriodField.PeriodType checkedType = parsePeriodType(formField.getText());
            radioGroup.removeAllViews();
            for (PeriodField.PeriodType type : periodTypes) {
                RadioButton btn = new RadioButton(getContext());
                btn.setText(type.getLabelResId());
                btn.setTag(type);
                radioGroup.addView(btn);
            }
            boolean enableRange = false;
            // The listener is detached so radioGroup.check() does not fire onCheckedChanged() on
            // its own. The selection is replayed once by the direct call below, which also fills
            // the dates and calls listener.onChange().
            radioGroup.setOnCheckedChangeListener(null);
            // With empty text nothing is checked, the date boxes stay disabled and the stored
            // dates are left as they are.
            if (!TextUtils.isEmpty(formField.getText())) {
                View target = radioGroup.findViewWithTag(checkedType);
                if (target != null) {
                    radioGroup.check(target.getId());
                    enableRange = checkedType == PeriodField.PeriodType.PERIOD;
                    onCheckedChanged(radioGroup, target.getId());
                }
            }
            // isEditable() is always true inside this branch, so the listener is reattached here.
            radioGroup.setOnCheckedChangeListener(formField.isEditable() ? this : null);

            dateFromEdit.setEnabled(enableRange);
            dateToEdit.setEnabled(enableRange);
            dateFromEdit.setOnClickListener(this);
            dateToEdit.setOnClickListener(this);

        } else
            radioGroup.setVisibility(GONE);
        // Runs in both branches, so a non-editable field still shows its stored dates.
        updateDateTexts();
    }

    public StyledTextInputEditText getEndDateEditText() {
        return dateToEdit;
    }

    public StyledTextInputLayout getEndDateInputLayout() {
        return dateToLayout;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.field_period;
    }

    public StyledButtonsRadioGroup getRadioGroup() {
        return radioGroup;
    }

    public StyledTextInputEditText getStartDateEditText() {
        return dateFromEdit;
    }

    public StyledTextInputLayout getStartDateInputLayout() {
        return dateFromLayout;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Returns early when the id matches no button, such as -1 after a cleared selection.
        View targetBtn = group.findViewById(checkedId);
        if (targetBtn == null)
            return;

        scrollToView(targetBtn);
        // Every button becomes clickable again and then the checked one is made unclickable, so
        // tapping the current choice again does nothing.
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioGroup.getChildAt(i).setClickable(true);
        }
        targetBtn.setClickable(false);

        PeriodField.PeriodType type = ((PeriodField.PeriodType) targetBtn.getTag());
        dateFromEdit.setEnabled(type == PeriodField.PeriodType.PERIOD);
        dateToEdit.setEnabled(type == PeriodField.PeriodType.PERIOD);

        switch (type) {
            case MONTH:
                setMonthRange();
                break;
            case WEEK:
                setWeekRange();
                break;
            case PERIOD:
                // An existing custom range is kept; the boxes are refreshed here only when one of
                // the two parts is empty.
                if (TextUtils.isEmpty(((PeriodField) formField).getStartDate().getSecondaryValue()) ||
                        TextUtils.isEmpty(((PeriodField) formField).getEndDate().getSecondaryValue()))
                     updateDateTexts();
                break;
            case THREE_DAYS:
                setThreeDaysRange();
                break;
            case TODAY:
            case DAY:
                setTodayRange();
                break;
            case NOT_SET:
                clearDates();
                break;

        }
        // The other types have just rewritten or cleared the dates, so the boxes are refreshed
        // from the model.
        if (type != PeriodField.PeriodType.PERIOD)
            updateDateTexts();
        // The type is stored through toString(), and the listener is told of the change even when
        // this call comes from updateVisibility().
        formField.setText(type.toString());
        listener.onChange(this);
    }

    @Override
    public void onClick(View v) {
        PeriodField.PeriodPartField fieldPart = null;
        switch (v.getId()) {
            case R.id.dateFromEditText:
                fieldPart = ((PeriodField) formField).getStartDate();
                break;
            case R.id.dateToEditText:
                fieldPart = ((PeriodField) formField).getEndDate();
                break;
        }
        if (fieldPart == null)
            return;
        // The start or end part is kept on this view under R.id.fieldTag, so whoever handles
        // onCallDatePicker() can read through getTag(R.id.fieldTag) which part was tapped.
        setTag(R.id.fieldTag, fieldPart);
        listener.onCallDatePicker(this);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Re-scrolls after each layout, because visible bounds and measured widths are only known
        // once the row is laid out.
        View checked = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
        if (checked != null)
            scrollToView(checked);
    }
}
