/*
 * Shows a field as a short report line, a link to a full report, and a traffic-light icon tinted
 * from the field's color key. bindViews looks up the three views and then calls updateVisibility,
 * which copies the field's state into them, so updateVisibility needs the views already bound. A
 * tap on the link goes to the shared FieldsListener with this view as its argument.
 */
package com.valritix.mbcphone.widget.fields;

import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import listeners.FieldsListener;
import app.util.BitmapUtils;
import app.util.TrafficLightHelper;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

public class TrafficLightReportField extends BaseFieldView implements View.OnClickListener{

    private TextView shortReportText;
    private Button fullReportLink;
    private ImageView trafficLightIcon;

    public TrafficLightReportField(Context context, WidgetField formField, FieldsListener listener) {
        super(context, formField, listener);
    }

    @Override
    public void bindViews() {
        super.bindViews();
        shortReportText = findViewById(R.id.short_report_text);
        fullReportLink = findViewById(R.id.full_report_link);
        trafficLightIcon = findViewById(R.id.ico_traffic_light);
        updateVisibility();
    }

    @Override
    public void updateVisibility() {
        super.updateVisibility();
        shortReportText.setText(formField.getText());
        fullReportLink.setVisibility(formField.isVisible() ? View.VISIBLE : View.GONE);
        // The listener is attached only when a click action exists, and this method never removes
        // it afterwards.
        if (!TextUtils.isEmpty(formField.getClickAction())) {
            fullReportLink.setOnClickListener(this);
        }
        if (!TextUtils.isEmpty(formField.getColorKey())) {
            Integer colorValue = TrafficLightHelper.getTrafficLightColor(formField.getColorKey());
            if (colorValue != null) {
                // The icon's drawable must be a LayerDrawable with at least two layers, since
                // layer 1 is tinted. A key with no known color leaves the icon unchanged.
                BitmapUtils.tintDrawable(((LayerDrawable) trafficLightIcon.getDrawable()).getDrawable(1), colorValue);
            }
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.field_traffic_light_report;
    }

    @Override
    public void onClick(View v) {
        listener.onClick(this);
    }
}
