/*
 * Step-2 strategy that lets the user pick one confirmation profile from the "Profiles" list and
 * name the device, then submits. Picking a profile sets its type, alias, list position and key
 * description together. submit turns the type into an ActionID and either starts worker 2, or for
 * PAY_CONTROL passes the bundle straight to the bind view. When hideFirstStep is set, both fields
 * are hidden and the request goes out as soon as a profile is picked, or at once if there is only
 * one. renderForm must run before submit, updateSubmitState and saveState, because it creates the
 * two text fields they read.
 */
package com.valritix.mbcphone.widget.binding;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.account.PaymentFormatUtils;
import app.util.DialogUtils;
import app.util.ThemeUtils;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.dialogs.bottomsheet.ListBottomSheet;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.ConfirmationMethod;
import com.valritix.mbcphone.structures.CryptoKeyInfo;
import com.valritix.mbcphone.structures.FunctionalitySettings;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import callbacks.AuthActivityCallbacks;

public class BindProfilePresenter implements BindStrategy {

    // 0 is the bind action, anything else unbinds or changes settings
    private int bindActionType;

    private EditText profileField;
    private EditText deviceNameField;

    /**
     * Built once and shared by the next button, the select button, the input layout and the
     * profile field; each opens the chooser.
     */
    private View.OnClickListener clickListener = this::onButtonClick;
    private ClientProfile bindContext;

    /**
     * Alias of the chosen profile, sent as AuthProfileUID.
     */
    private String authProfileUid;
    /**
     * Index of the chosen profile in profiles. -1 means none was chosen and keeps "Position" out
     * of the saved state.
     */
    private int position = -1;
    /**
     * True for any action type other than 0, or when the trustedDevice setting for
     * BIND_DEVICE_HIDE_FIRST_STEP is "1".
     */
    private boolean hideFirstStep;
    /**
     * Only read when hideFirstStep is set. When true, closing the chooser finishes the activity.
     */
    private boolean finishOnDismiss;
    private ArrayList<CryptoKeyInfo> profiles;
    /**
     * Stays NONE until a profile is picked. While the first step is shown, NONE keeps the next
     * button disabled.
     */
    private ConfirmationMethod authType = ConfirmationMethod.NONE;
    /**
     * Description of the chosen key, sent as PC_KEY_ID only for PAY_CONTROL.
     */
    private String pcKeyId;
    private BaseFragment host;

    public BindProfilePresenter(BaseFragment host, ClientProfile bindContext, int bindActionType) {
        this.host = host;
        this.bindContext = bindContext;
        this.bindActionType = bindActionType;
        FunctionalitySettings settings = MBSClient.getInstance().getAppServices().getSettings();
        // For example, action 0 with the setting "0" shows the first step; action 0 with "1", or
        // any other action type, hides it.
        this.hideFirstStep = bindActionType != 0 ||
                "1".equals(settings.getSetting("trustedDevice",
                        FunctionalitySettings.SettingKey.BIND_DEVICE_HIDE_FIRST_STEP.toString()));
    }

    private void onButtonClick(View view) {
        showProfileChooser();
    }

    /**
     * Picks a theme key and a default drawable by action type: 0 uses the bind pair, every other
     * type the unbind pair.
     */
    private void updateIcon(ImageView iconView) {
        int titleId = (bindActionType == 0) ?
                R.string.key_bindDeviceIcon :
                R.string.key_unbindDeviceIcon;
        int defIconId = (bindActionType == 0) ?
                R.drawable.ic_bind_device :
                R.drawable.ic_unbind_device;
        iconView.setImageDrawable(ThemeUtils.loadDrawable(host.getContext(), titleId, defIconId));
    }

    private void showProfileChooser() {
        if (host.getActivity() == null) {
            return;
        }

        DialogUtils.showSignTypesDialog((AppCompatActivity) host.getActivity(), profiles, null, new ListBottomSheet.ItemSelectionListener<CryptoKeyInfo>() {
            @Override
            public void onItemSelected(CryptoKeyInfo item) {
                // All four values come from the same item, so the saved position and the submitted
                // values stay in step.
                position = profiles.indexOf(item);
                authProfileUid = item.getAlias();
                authType = item.getKeyType();
                pcKeyId = item.getDescription();
                if (hideFirstStep) {
                    // Cleared before submit so that a later onDismiss does not finish the
                    // activity.
                    finishOnDismiss = false;
                    submit();
                } else {
                    // With the first step shown, a pick only fills the field; the user still has
                    // to press next.
                    profileField.setText(item.toString());
                    updateSubmitState();
                }
            }

            @Override
            public void onDismiss() {
                if (hideFirstStep) {
                    if (finishOnDismiss && host.getActivity() != null) {
                        host.getActivity().finish();
                    }
                }
            }
        });
    }

    private void updateSubmitState() {
        if (host.getActivity() == null) {
            return;
        }

        boolean enabled;
        // Next needs a non-empty device name and, unless hideFirstStep is set, a chosen profile.
        // For example, a name of "Phone" with authType NONE and the first step shown keeps it
        // disabled.
        enabled = !TextUtils.isEmpty(deviceNameField.getText().toString()) &&
                (hideFirstStep || authType != ConfirmationMethod.NONE);
        ((AuthActivityCallbacks)host.getActivity()).getBindView().setNextEnabled(enabled);
    }

    @Override
    public void submit() {
        if (host.getActivity() == null) {
            return;
        }

        // The name is read even when the field is hidden; it then holds the user-agent default set
        // by renderForm.
        final String bindDeviceName = deviceNameField.getText().toString();
        final String workerName = "com.valritix.mbcphone.threads.worker.BindActionsDataWorker.2";

        Bundle args = new Bundle();
        args.putString("AuthProfileUID", authProfileUid);
        args.putInt("BindActionType", bindActionType);
        args.putString("BindName", bindDeviceName);

        String ActionID;
        // SMS and eToken send their ActionID to the worker. ElbeTor makes no worker call: the
        // bundle, with PC_KEY_ID, goes back to the bind view, which moves to step 5. Other methods
        // send no ActionID.
        switch (authType) {
            case SMS:
                ActionID = "REQUEST_SMS_CODE";
                args.putString("ActionID", ActionID);
            break;
            case E_TOKEN:
                ActionID = "REQUEST_ETOKEN_CODE";
                args.putString("ActionID", ActionID);
            break;
            case PAY_CONTROL:
                ActionID = "ELBETOR_AUTH";
                args.putString("ActionID", ActionID);
                args.putString("PC_KEY_ID", pcKeyId);
                ((AuthActivityCallbacks)host.getActivity()).getBindView().applyActionResult(args);
                // Returns before the confirm dialog and the worker; applyActionResult maps
                // "ELBETOR_AUTH" to step 5.
                return;
            default:
            break;
        }
        // Only the worker path shows this dialog; onResult or onError closes it.
        DialogUtils.showDefaultConfirmDialog((AppCompatActivity) host.getActivity());
        MBSClient.getInstance().getForegroundState().startWorker(host, workerName, bindContext, 92, args);
    }

    @Override
    public void restoreState(Bundle bundle) {
        // Null on a fresh start. "Position" is only saved together with "Profiles", so the list is
        // restored before the index is used.
        if (bundle == null) {
            return;
        }

        if (bundle.containsKey("Profiles")) {
            profiles = bundle.getParcelableArrayList("Profiles");
        }

        if (bundle.containsKey("Position")) {
            // The default of 0 is never used, because the key was checked just above.
            position = bundle.getInt("Position", 0);
            CryptoKeyInfo profile = profiles.get(position);
            authType = profile.getKeyType();
            authProfileUid = profile.getAlias();
            pcKeyId = profile.getDescription();
            profileField.setText(profile.toString());
        }

        // Replaces the user-agent default set in renderForm with the saved name.
        deviceNameField.setText(bundle.getString("BindName", null));
        updateSubmitState();
    }

    @Override
    public void onError(Bundle resultData) {
        if (host.getActivity() == null) {
            return;
        }

        DialogUtils.dismissConfirmationDialog((AppCompatActivity) host.getActivity());
        // The error is shown and the flow stays on this step.
        DialogUtils.showTooltip((AppCompatActivity) host.getActivity(), resultData.getString("Errors"));
    }

    @Override
    public void restoreProfiles(Bundle resultData) {
        // Replaces the list; a bundle without "Profiles" leaves it null, as with the empty bundle
        // the constructor passes.
        profiles = resultData.getParcelableArrayList("Profiles");
    }

    @Override
    public void onResult(Bundle resultData) {
        if (host.getActivity() == null) {
            return;
        }

        DialogUtils.dismissConfirmationDialog((AppCompatActivity) host.getActivity());
        BindFlowView bindView = ((AuthActivityCallbacks)host.getActivity()).getBindView();
        // The bind view moves to the step that matches the result's ActionID.
        bindView.applyActionResult(resultData);
    }

    @Override
    public void renderForm(ViewGroup target) {
        target.removeAllViews();
        final LayoutInflater inflater = LayoutInflater.from(target.getContext());
        final View parentView = inflater.inflate(R.layout.bind_auth_type_layout, target, false);
        target.addView(parentView);
        View fieldName = parentView.findViewById(R.id.field_device_name);
        deviceNameField = fieldName.findViewById(R.id.fieldValue);
        // The default device name is the user-agent string from PaymentFormatUtils.
        deviceNameField.setText(PaymentFormatUtils.getUserAgent());
        View fieldTypes = parentView.findViewById(R.id.field_auth_types);
        fieldName.setVisibility(hideFirstStep ? View.GONE : View.VISIBLE);
        fieldTypes.setVisibility(hideFirstStep ? View.GONE : View.VISIBLE);
        profileField = fieldTypes.findViewById(R.id.fieldValue);
        TextView labelInfo = parentView.findViewById(R.id.label_info);
        labelInfo.setText(bindActionType == 0 ? R.string.bind_device_request : R.string.unbind_device_request);

        updateIcon((ImageView) parentView.findViewById(R.id.icon_info));

        // A single profile is picked automatically. For example, one SMS profile with the first
        // step hidden hides the form and submits REQUEST_SMS_CODE at once.
        if (profiles.size() == 1) {
            position = 0;
            CryptoKeyInfo profile = profiles.get(position);
            authType = profile.getKeyType();
            authProfileUid = profile.getAlias();
            pcKeyId = profile.getDescription();
            profileField.setText(profile.toString());
            if (hideFirstStep) {
                parentView.setVisibility(View.GONE);
                submit();
                // Returns early, so the chooser and its buttons are never set up.
                return;
            }
        }

        if (hideFirstStep) {
            // In hidden mode the next button's listener is replaced, so a press reopens the
            // chooser instead of calling submit through the presenter.
            View button = host.getRootView().findViewById(R.id.nextStepButton);
            if (button != null) {
                button.setOnClickListener(clickListener);
            }
            showProfileChooser();

            // Set after the chooser opens; closing the chooser finishes the activity only for
            // action types 5 and 6.
            finishOnDismiss = bindActionType == 5 || bindActionType == 6;

        } else {
            finishOnDismiss = false;
            TextInputLayout textInputLayout = fieldName.findViewById(R.id.inputLayout);
            textInputLayout.setHint(host.getString(R.string.device_name));

            deviceNameField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateSubmitState();
                }
            });

            // The profile field is display-only; with several profiles, taps on it reach
            // clickListener.
            profileField.setCursorVisible(false);
            profileField.setTextIsSelectable(false);
            profileField.setFocusableInTouchMode(false);

            textInputLayout = fieldTypes.findViewById(R.id.inputLayout);
            textInputLayout.setHint(host.getString(R.string.ExtAuthProfiles));

            View selectButton = fieldTypes.findViewById(R.id.selectButton);
            // With one profile the select button is hidden, because that profile was already
            // picked above.
            if (profiles.size() > 1) {
                textInputLayout.setOnClickListener(clickListener);
                selectButton.setVisibility(View.VISIBLE);
                selectButton.setOnClickListener(clickListener);
                profileField.setOnClickListener(clickListener);
            }
            else{
                selectButton.setVisibility(View.GONE);
            }
        }
        // Final check uses any auto-picked profile and the default name.
        updateSubmitState();
    }

    @Override
    public void saveState(Bundle resultData) {

        // The list and the position are saved together; the name is always saved.
        if ( profiles != null ) {
            resultData.putParcelableArrayList("Profiles", profiles);
            if (position >= 0) {
                resultData.putInt("Position", position);
            }
        }
        resultData.putString("BindName", deviceNameField.getText().toString());
    }

}
