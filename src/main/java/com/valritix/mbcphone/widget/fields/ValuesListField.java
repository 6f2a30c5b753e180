/*
 * Shows a field's options as a horizontal row of radio buttons and keeps the field's text equal to
 * the tag of the checked button. updateVisibility rebuilds the buttons from the options and checks
 * the one whose tag matches the current text. While it does so the listener is detached, so
 * restoring state raises no change event. A user's choice then sets the text, notifies the
 * listener when a change handler is set, and scrolls the row until the chosen button is fully
 * shown.
 */
package com.valritix.mbcphone.widget.fields;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import listeners.FieldsListener;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.styled.StyledButtonsRadioGroup;

public class ValuesListField extends BaseFieldView implements RadioGroup.OnCheckedChangeListener {

    private StyledButtonsRadioGroup radioGroup;
    private HorizontalScrollView scrollView;

    public ValuesListField(Context context, app.fields.ValuesListField formField, FieldsListener listener) {
        super(context, formField, listener);
    }

    /**
     * Each button is tagged with the pair's first value and labelled with its second. Null options
     * leave the existing buttons in place. Buttons cannot be tapped while the field is not
     * visible.
     */
    private void populateRadioButtons() {
        if(((app.fields.ValuesListField)formField).getOptions() == null) return;

        radioGroup.removeAllViews();

        for(Pair<String,String> pair : ((app.fields.ValuesListField)formField).getOptions()) {
            RadioButton rb = new RadioButton(getContext());

            rb.setTag(pair.first);
            rb.setText(pair.second);

            if(!formField.isVisible()) {
                rb.setClickable(false);
            }

            radioGroup.addView(rb);
        }
    }

    /**
     * Scrolls by the hidden width of the view, in the direction where it is cut off. For example,
     * a button 120 px wide with 80 px showing is cut by 40. If its visible left edge equals the
     * group's visible left edge, it is cut on the left and the row scrolls by -40; otherwise it
     * scrolls by +40. A fully shown button gives 0 and no scroll.
     */
    private void scrollToView(View view) {
        Rect vr = new Rect();
        view.getGlobalVisibleRect(vr);
        Rect gr = new Rect();
        radioGroup.getGlobalVisibleRect(gr);
        int scrollTo = vr.left == gr.left ? -1 : 1;
        scrollTo = scrollTo * (view.getMeasuredWidth() - (vr.right - vr.left));
        if (scrollTo != 0) {
            scrollView.smoothScrollBy(scrollTo, 0);
        }
    }

    @Override
    public void bindViews() {
        super.bindViews();
        scrollView = findViewById(androidx.biometric.R.id.scrollView);
        radioGroup = findViewById(R.id.radio_group);
        updateVisibility();
    }

    @Override
    public void updateVisibility() {
        super.updateVisibility();
        populateRadioButtons();

        // remove OnCheckedListener temporarily for prevent call listener
        radioGroup.setOnCheckedChangeListener(null);

        if (!TextUtils.isEmpty(formField.getText())) {
            View v = radioGroup.findViewWithTag(formField.getText());
            if (v != null) {
                radioGroup.check(v.getId());
            }
        }

        // The listener is attached only when the field is visible, so a hidden field's row reports
        // no changes.
        radioGroup.setOnCheckedChangeListener(formField.isVisible() ? this : null);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.field_values_list;
    }

    @Override
    public void onCheckedChanged(RadioGroup group ,int checkedId) {
        View v = group.findViewById(checkedId);
        if (v == null) return;
        scrollToView(v);
        // Every button is made clickable again and then the checked one is made unclickable, so
        // tapping the current choice a second time does nothing.
        for (int i=0; i<group.getChildCount(); i++) {
            group.getChildAt(i).setClickable(true);
        }
        v.setClickable(false);
        formField.setText((String) v.getTag());
        if(!TextUtils.isEmpty(formField.getChangeHandler())) {
            listener.onChange(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View v = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
        if (v != null) {
            scrollToView(v);
        }
    }

}
