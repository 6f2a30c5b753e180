/*
 * Shows how to recover access: a warning text and up to two contact phones, all read from the
 * functionality settings under the restoreAuthAccess group. onCreateView inflates the layout,
 * binds the views through ButterKnife, sets up the toolbar with an up arrow and fills the texts.
 * Each phone that is shown gets this fragment as its click listener, and onClick opens the dialer
 * with the number as displayed.
 */
package com.valritix.mbcphone.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.FunctionalitySettings;
import callbacks.ActivityStateHolder;
import app.util.ThemeUtils;
import androidx.appcompat.app.AppCompatActivity;

public class RemindLoginFragment extends BaseFragment implements View.OnClickListener {

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.warning_text)
    TextView warningText;

    @BindView(R.id.label_first_contact_phone)
    TextView labelFirstPhone;
    @BindView(R.id.first_contact_phone)
    TextView firstPhone;

    @BindView(R.id.label_second_contact_phone)
    TextView labelSecondPhone;
    @BindView(R.id.second_contact_phone)
    TextView secondPhone;

    /**
     * ACTION_DIAL only pre-fills the dialer and places no call. Nothing happens while getContext() is
     * null.
     */
    private void dialPhone(String number){
        if(getContext() != null) {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + number));
            getContext().startActivity(callIntent);
        }
    }

    private void showRestoreAuthInfo(FunctionalitySettings restoreAuth){
        String mainText = restoreAuth.getSetting("restoreAuthAccess", FunctionalitySettings.SettingKey.RESTORE_AUTH_MAIN_TEXT.toString());
        warningText.setText(mainText);

        // An empty or null number hides both its label and its number and sets no click listener,
        // so that row cannot start a call.
        String firstPhoneNumber = restoreAuth.getSetting("restoreAuthAccess", FunctionalitySettings.SettingKey.RESTORE_AUTH_FIRST_PHONE.toString());
        if(TextUtils.isEmpty(firstPhoneNumber)) {
            labelFirstPhone.setVisibility(View.GONE);
            firstPhone.setVisibility(View.GONE);
        } else {
            String firstPhoneLabel = restoreAuth.getSetting("restoreAuthAccess", FunctionalitySettings.SettingKey.RESTORE_AUTH_FIRST_LABEL.toString());
            labelFirstPhone.setText(firstPhoneLabel);
            firstPhone.setText(firstPhoneNumber);
            firstPhone.setOnClickListener(this);
        }

        String secondPhoneNumber = restoreAuth.getSetting("restoreAuthAccess", FunctionalitySettings.SettingKey.RESTORE_AUTH_SECOND_PHONE.toString());
        if(TextUtils.isEmpty(secondPhoneNumber)) {
            labelSecondPhone.setVisibility(View.GONE);
            secondPhone.setVisibility(View.GONE);
        } else {
            String secondPhoneLabel = restoreAuth.getSetting("restoreAuthAccess", FunctionalitySettings.SettingKey.RESTORE_AUTH_SECOND_LABEL.toString());
            labelSecondPhone.setText(secondPhoneLabel);
            secondPhone.setText(secondPhoneNumber);
            secondPhone.setOnClickListener(this);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // While the activity restores, no view is built and null is returned.
        if(((ActivityStateHolder)getActivity()).isRestoring()) return null;

        rootView = inflater.inflate(R.layout.fragment_remind_login_or_password, container, false);
        // Must come before any use of title or the phone fields, which stay null until binding.
        ButterKnife.bind(this, rootView);
        setupToolbar();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ThemeUtils.tintActionBarBackIcon((AppCompatActivity) getActivity());
        title.setText(R.string.access_recovery);

        // Runs after binding because it writes into the bound fields.
        showRestoreAuthInfo(MBSClient.getInstance().getAppServices().getFunctionalitySettings());

        return rootView;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        String number = null;

        switch(id){
            case R.id.first_contact_phone: {
                // The number is read back from the view text, so it is exactly what
                // showRestoreAuthInfo displayed.
                number = firstPhone.getText().toString();
                break;
            }
            case R.id.second_contact_phone: {
                number = secondPhone.getText().toString();
                break;
            }
        }

        // For any other id, number stays null, which TextUtils.isEmpty treats as empty, so nothing
        // is dialled.
        if(!TextUtils.isEmpty(number)){
            dialPhone(number);
        }
    }
}
