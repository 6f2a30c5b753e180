/*
 * Drives two switches on a push settings panel, one for info pushes and one for auth-code pushes.
 * inflateInto must run first, because every other method reads the inflated view. Switching info
 * push sends the new setting straight to the push manager. Switching auth push puts the switch
 * back and opens ManagePushActivity; its result returns through onBindResult. When system
 * notifications are off, a tooltip appears instead, and the switch is turned off when it is
 * dismissed.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import androidx.core.app.NotificationManagerCompat;
import app.state.ControlState;
import app.util.DialogUtils;

import com.valritix.mbcphone.activities.ManagePushActivity;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;

public class PushSettingsPresenter {

    private AppCompatActivity activity;

    private View view;

    public PushSettingsPresenter(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * The listener is detached while the state is set, so this change does not reach
     * applyPushSetting again.
     */
    private void setSwitchChecked(boolean isAuthPush, boolean checked) {
        int resId = isAuthPush ? R.id.auth_code_push_switch : R.id.info_push_switch;
        CompoundButton.OnCheckedChangeListener listener = isAuthPush ? authCodePushListener : infoPushListener;
        SwitchCompat pushSwitch = view.findViewById(resId);
        pushSwitch.setOnCheckedChangeListener(null);
        pushSwitch.setChecked(checked);
        pushSwitch.setOnCheckedChangeListener(listener);
    }

    private void onInfoPushChanged(CompoundButton buttonView, boolean isChecked) {
        applyPushSetting(isChecked, false);
    }

    private void onAuthCodePushChanged(CompoundButton buttonView, boolean isChecked) {
        applyPushSetting(isChecked, true);
    }

    private void onPermissionDialogDismissed(boolean auth, Bundle result) {
        setSwitchChecked(auth, false);
    }

    private void applyPushSetting(boolean checked, boolean auth) {
        if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            if (auth) {
                // keep the previous state until the bind activity returns its result
                setSwitchChecked(true, !checked);
                // Checked maps to 5 and unchecked to 6. onBindResult turns the switch on only for
                // 5.
                int bindType = checked ? 5 : 6;
                Intent intent = new Intent(activity, ManagePushActivity.class);
                // The activity's own extras are passed on to ManagePushActivity along with the
                // bind type.
                intent.putExtras(activity.getIntent().getExtras());
                intent.putExtra("BindActionType", bindType);
                activity.startActivityForResult(intent, 45);
            } else {
                // The info setting is sent as "1" when checked and "0" otherwise.
                String setting = checked ? "1" : "0";
                MBSClient.getInstance().getPushManager().sendSettingsMessage(setting);
            }
        } else {
            String message = activity.getString(R.string.push_settings_notifications_disabled_error);
            DialogUtils.showTooltipWithListener(activity, message, (result) -> {
                onPermissionDialogDismissed(auth, result);
            });
        }
    }

    private CompoundButton.OnCheckedChangeListener infoPushListener = (buttonView, isChecked) -> onInfoPushChanged(buttonView, isChecked);
    private CompoundButton.OnCheckedChangeListener authCodePushListener = (buttonView, isChecked) -> onAuthCodePushChanged(buttonView, isChecked);

    private void restoreSwitches() {
        // The current value sets the info switch. The stored value, when present, sets the auth
        // switch and shows its row. Each listener is attached after setChecked, so these starting
        // values trigger nothing.
        ControlState pushStatus = MBSClient.getInstance().getPushManager().getControlState();
        ((SwitchCompat)view.findViewById(R.id.info_push_switch)).setChecked(pushStatus.isCurrentValue());
        ((SwitchCompat)view.findViewById(R.id.info_push_switch)).setOnCheckedChangeListener(infoPushListener);

        if (pushStatus.getStoredValue() != null) {
            ((SwitchCompat)view.findViewById(R.id.auth_code_push_switch)).setChecked(pushStatus.getStoredValue());
            ((SwitchCompat)view.findViewById(R.id.auth_code_push_switch)).setOnCheckedChangeListener(authCodePushListener);
            view.findViewById(R.id.push_auth_code_container).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.push_auth_code_container).setVisibility(View.GONE);
        }
    }

    public void refresh() {
        // Switches are forced off only when notifications are disabled; otherwise they are left as
        // they are.
        boolean notificationsAllowed = NotificationManagerCompat.from(activity).areNotificationsEnabled();
        if (!notificationsAllowed) {
            setSwitchChecked(false, false);
            setSwitchChecked(true, false);
        }
    }

    public void inflateInto(ViewGroup container) {
        view = activity.getLayoutInflater().inflate(R.layout.push_settings_layout, container, false);
        restoreSwitches();
        container.addView(view);
    }

    public void onBindResult(int bindType) {
        setSwitchChecked(true, bindType == 5);
    }

    public void toggleInfoSwitch() {
        // Flips the info switch without its listener, so no setting is sent.
        boolean checked = ((SwitchCompat)view.findViewById(R.id.info_push_switch)).isChecked();
        setSwitchChecked(false, !checked);
    }
}
