/*
 * Lays out a group of form fields in one horizontal row with equal width shares, and hides the
 * whole row when the group is disabled or has nothing to show. A child view is built for each
 * field that is not HIDDEN and has a visible label. expand() and refreshState() later walk the
 * same model list, so children must stay in the order buildChildren() added them. onMeasure()
 * enforces the width shares after the normal LinearLayout pass.
 */
package com.valritix.mbcphone.widget.fields;

import app.util.FieldUtils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valritix.mbcphone.widget.fields.model.FieldGroup;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import listeners.ExpandableView;
import listeners.FieldsListener;

public class FieldGroupLayout extends LinearLayout implements ExpandableView {

    private FieldGroup model;

    private FieldsListener listener;


    public FieldGroupLayout(Context context, FieldGroup model, FieldsListener listener) {
        super(context);
        this.model = model;
        this.listener = listener;

        buildChildren();
    }

    private void buildChildren() {
        // The share comes from the model's own visible count; for example, a count of 3 gives each
        // child a weight of 1/3, about 0.333.
        int viewsCount = model.countVisibleFields();
        if (viewsCount > 0) {
            float proportion = 1f / viewsCount;
            for (WidgetField field : model.getFields()) {
                if (field.getType() != WidgetField.WidgetType.HIDDEN && field.isLabelVisible()) {
                    View fieldView = FieldUtils.createFieldView(getContext(), field, listener, null);
                    // Zero width together with a weight lets the weight alone set each child's
                    // width.
                    fieldView.setLayoutParams(new LayoutParams(0,  ViewGroup.LayoutParams.WRAP_CONTENT, proportion));
                    addView(fieldView);
                }
            }

        }

        int visible = model.isEnabled() ?
                (viewsCount > 0 ? View.VISIBLE : View.GONE) :
                View.GONE;
        setVisibility(visible);
    }

    @Override
    public boolean expand() {
        // Stays null until an expandable field is met, so a group with no expandable fields
        // reports false.
        Boolean res = null;
        int childIndex = 0;
        for (int i = 0; i < model.getFields().size(); i++) {
            WidgetField field = model.getFields().get(i);
            // Must match the condition in buildChildren(), because only fields that got a view
            // advance the child index.
            boolean hasView = field.getType() != WidgetField.WidgetType.HIDDEN && field.isLabelVisible();
            if (field.isExpandable()) {
                // Only fields that got a view in buildChildren() advance the child index.
                View childView = hasView ? getChildAt(childIndex) : null;
                // A field without its own view, or whose view is not an ExpandableView, counts as
                // a failed expansion and makes the group result false.
                boolean childViewRes = (childView instanceof ExpandableView) && ((ExpandableView) childView).expand();
                if (res == null)
                    res = childViewRes;
                else
                    res = res && childViewRes;
                // Cleared so that each field is expanded at most once across repeated calls.
                field.setExpandable(false);
            }
            if (hasView)
                childIndex++;
        }
        return res == null ? false : res;
    }

    public void refreshState() {
        int count = model.countVisibleFields();
        // Same rule as buildChildren(): visible only when enabled and at least one field counts as
        // visible.
        setVisibility(model.isEnabled() && count > 0 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < getChildCount(); i++) {
            View fieldView = getChildAt(i);
            if (fieldView instanceof BaseFieldView)
                ((BaseFieldView) fieldView).updateVisibility();
            else if (fieldView instanceof FieldGroupLayout)
                ((FieldGroupLayout) fieldView).refreshState();
        }
    }

    public FieldGroup getSubgroupField() {
        return model;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float weight = ((LayoutParams) child.getLayoutParams()).weight;
            // Each child is measured again at exactly its weight times this row's measured width,
            // keeping the incoming height spec; for example, 900 px and weight 1/3 give 300 px.
            int resultWidth = Math.round(weight * getMeasuredWidth());
            child.measure(MeasureSpec.makeMeasureSpec(resultWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }
}
