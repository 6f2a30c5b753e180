/*
 * Shows a caption row with an optional icon and top and bottom dividers, all driven by the
 * LabelField model. updateVisibility() sets the text, resolves the icon by resource name and wires
 * the container click. onClick() forwards to the listener only when the model names a click
 * action.
 */
package com.valritix.mbcphone.widget.fields;

import app.util.ThemeUtils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritix.mbcphone.siab.R;

import app.fields.LabelField;
import listeners.FieldsListener;

public class LabelIconField extends BaseFieldView implements View.OnClickListener {

    private ImageView iconView;
    private TextView labelView;
    private View containerView;
    private View topDivider;
    private View bottomDivider;

    public LabelIconField(Context context, LabelField formField, FieldsListener listener) {
        super(context, formField, listener);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.field_label_with_icon;
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        containerView = findViewById(R.id.container);
        topDivider = findViewById(R.id.top_divider);
        bottomDivider = findViewById(R.id.bottom_divider);
        iconView = findViewById(R.id.icon);
        labelView = findViewById(R.id.fieldLabel);
        // Called here because the views it touches are only bound at this point.
        updateVisibility();
    }

    @Override
    public void updateVisibility() {
        super.updateVisibility();
        labelView.setText(formField.getCaption());
        iconView.setVisibility(formField.isRequired() ? View.VISIBLE : View.GONE);
        // The icon is looked up by name among the app's drawable resources; getIdentifier()
        // returns 0 when no such drawable exists, and the icon then keeps whatever image it had.
        if (formField.isRequired() && !TextUtils.isEmpty(formField.getIconName())) {
            int id = getContext().getResources().getIdentifier(formField.getIconName(), "drawable", getContext().getPackageName());
            if (id > 0)
                iconView.setImageDrawable(ThemeUtils.loadIconDrawable(getContext(), id));
        }
        topDivider.setVisibility(((LabelField) formField).isTopDividerVisible() ? View.VISIBLE : View.GONE);
        bottomDivider.setVisibility(((LabelField) formField).isBottomDividerVisible() ? View.VISIBLE : View.GONE);
        // A non-editable field gets a null listener, so taps on the container do nothing.
        containerView.setOnClickListener(formField.isEditable() ? this : null);
    }

    @Override
    public void onClick(View v) {
        // Both a listener and a non-empty click action are needed before the tap is passed on.
        if (null != listener && !TextUtils.isEmpty(formField.getClickAction()))
            listener.onClick(this);
    }
}
