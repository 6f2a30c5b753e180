/*
 * Shows a result page in one of two modes: a fingerprint offer with use or restore texts and a
 * skip button, or a completion message with a single OK button. newInstance stores both mode flags
 * in the arguments, and onCreate reads them back once. onCreateView then picks the icon, texts and
 * buttons from those flags. Clicks are reported to a listener set through setCallback, together
 * with the page mode and which button was pressed.
 */
package com.valritix.mbcphone.screen.auth.sensor;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util.BitmapUtils;
import app.util.ThemeUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.siab.R;

import androidx.core.content.ContextCompat;

/**
 * Страница определения настройки
 */

public class UseSensorFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = UseSensorFragment.class.getCanonicalName() + "_TAG";

    //region Views
    @BindView(R.id.title) TextView title;
    @BindView(R.id.icon_info) ImageView iconImageView;
    @BindView(R.id.info_text) TextView infoTextView;
    @BindView(R.id.action_button) TextView actionButton;
    @BindView(R.id.optional_action_button) TextView optionalActionButton;
    //endregion

    private SensorResultListener callback;

    /**
     * Chooses between the fingerprint offer and the completion page, and is set only in onCreate
     * from the arguments.
     */
    private boolean fingerprintAllowed;

    /**
     * Matters only when fingerprintAllowed is true, where it switches the info and action texts to
     * their restore variants.
     */
    private boolean restoreFingerprintMode;

    /**
     * Both flags travel in the arguments bundle, so they come back with the fragment when it is
     * recreated, and onCreate reads them with the same keys.
     */
    public static UseSensorFragment newInstance(boolean isFingerprintAllowed, boolean isRestoreFingerprintMode) {
        Bundle args = new Bundle(1);
        args.putBoolean("IS_FINGERPRINT_ALLOWED", isFingerprintAllowed);
        args.putBoolean("IS_RESTORE_FINGERPRINT_MODE", isRestoreFingerprintMode);
        UseSensorFragment fragment = new UseSensorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void updateIcon() {
        // Without a context no theme color or drawable can be resolved, so the icon is left
        // unchanged.
        if (getContext() == null) {
            return;
        }
        int color = ThemeUtils.resolveThemeColor(getContext(), R.string.key_authPageTextColor, R.color.auth_page_text_color);
        int iconResource = fingerprintAllowed ? R.drawable.ic_fingerprint : R.drawable.ic_circle_stroke_check;

        Drawable icon = ContextCompat.getDrawable(getContext(), iconResource);
        // getDrawable can return null; that null still reaches setImageDrawable, which then clears
        // the image.
        if (icon != null) {
            BitmapUtils.tintDrawable(icon, color);
        }

        iconImageView.setImageDrawable(icon);
    }

    //region LifeCycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing arguments bundle or a missing key gives false, which selects the completion
        // page.
        fingerprintAllowed = getArguments() != null && getArguments().getBoolean("IS_FINGERPRINT_ALLOWED", false);
        restoreFingerprintMode = getArguments() != null && getArguments().getBoolean("IS_RESTORE_FINGERPRINT_MODE", false) ;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_use_sensor, container, false);
        ButterKnife.bind(this, view);

        // updateIcon must run after ButterKnife.bind, because it writes to iconImageView.
        updateIcon();
        if (fingerprintAllowed) {
            title.setText(R.string.touch_id);
            infoTextView.setText(restoreFingerprintMode ? R.string.touch_auth_restore : R.string.pin_code_create_success_use_touch_id);
            actionButton.setText(restoreFingerprintMode ? R.string.restore : R.string.use);
            optionalActionButton.setText(R.string.skip);
            // Only this branch gives the optional button a listener; the completion branch hides
            // it, so onClick reports false only when fingerprintAllowed is true.
            optionalActionButton.setOnClickListener(this);
        } else {
            title.setText(R.string.dialog_title_done);
            infoTextView.setText(R.string.pin_code_create_success);
            actionButton.setText(R.string.DialogOK);
            optionalActionButton.setVisibility(View.GONE);
        }
        actionButton.setOnClickListener(this);

        return view;
    }

    /**
     * The listener is not kept in the arguments, so a recreated fragment drops clicks until this
     * is called again.
     */
    public void setCallback(SensorResultListener listener) {
        callback = listener;
    }
    //endregion

    //region UI Callbacks
    @Override
    public void onClick(View v) {
        // Without a listener the click is ignored, and neither button has any other effect.
        if (callback == null) {
            return;
        }
        // Both buttons share this handler, and any other view id is ignored.
        switch (v.getId()) {
            case R.id.action_button:
                callback.onSensorResult(fingerprintAllowed, true);
                break;
            case R.id.optional_action_button:
                callback.onSensorResult(fingerprintAllowed, false);
                break;
        }
    }
    //endregion

    public interface SensorResultListener {
        /**
         * fingerprintAllowed echoes the page mode; isActionButton is true for the main button and
         * false for skip.
         */
        void onSensorResult(boolean fingerprintAllowed, boolean isActionButton);
    }
}
