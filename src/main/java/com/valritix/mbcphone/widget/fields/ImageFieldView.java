/*
 * Shows a clickable icon whose drawable, title and size come from an ImageField. The icon is
 * loaded by resource name only while the label is visible, and taps reach the FieldsListener only
 * when the field has a click action.
 */
package com.valritix.mbcphone.widget.fields;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.account.PaymentFormatUtils;
import app.util.ThemeUtils;

import com.valritix.mbcphone.siab.R;

import app.fields.ImageField;

import listeners.FieldsListener;

public class ImageFieldView extends BaseFieldView implements View.OnClickListener {

    private ImageView iconView;

    public ImageFieldView(Context context, ImageField formField, FieldsListener fieldsListener) {
        super(context, formField, fieldsListener);
    }

    @Override
    protected int getLayoutID() {
        return com.valritix.mbcphone.siab.R.layout.field_image;
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        iconView = findViewById(R.id.icon);
        // bindViews runs from the base constructor, so this is the first pass that loads the icon
        // and sets its size.
        updateVisibility();
    }

    @Override
    public void updateVisibility() {
        super.updateVisibility();
        // Clicks are wired only when the field and its label are both visible; otherwise the click
        // listener is removed.
        iconView.setOnClickListener(formField.isVisible() && formField.isLabelVisible() ? this : null);
        Drawable iconDrawable = null;
        if (formField.isLabelVisible()) {
            ImageField imageField = (ImageField) formField;
            // getIdentifier returns 0 for an unknown name. A missing icon leaves the drawable
            // null, which clears the image below.
            int titleId = getContext().getResources().getIdentifier(imageField.getTitleResName(), "string",
                    getContext().getPackageName());
            int iconId = getContext().getResources().getIdentifier(imageField.getIconResName(), "drawable",
                    getContext().getPackageName());
            if (iconId != 0)
                iconDrawable = ThemeUtils.loadDrawable(getContext(), titleId, iconId);

            // The width and height from the field are converted from dp to pixels and written into
            // the icon's existing layout params.
            int imageIconWidth = (int) (PaymentFormatUtils.dpToPx(getContext(), imageField.getIconWidth()));
            int imageIconHeight = (int) (PaymentFormatUtils.dpToPx(getContext(), imageField.getIconHeight()));
            ViewGroup.LayoutParams layoutParameters = iconView.getLayoutParams();
            layoutParameters.width = imageIconWidth;
            layoutParameters.height = imageIconHeight;
        }
        // When the label is hidden, the drawable stays null and any previous icon is cleared.
        iconView.setImageDrawable(iconDrawable);
    }

    @Override
    public void onClick(View v) {
        if (listener != null && !TextUtils.isEmpty(formField.getClickAction())) {
            listener.onClick(this);
        }
    }
}
