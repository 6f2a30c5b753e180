/*
 * Builds the bank contacts screen from the current client profile: a dial action with the hot-line
 * phone, an optional second phone from functionality settings, the bank email and a chat entry.
 * onCreateView inflates the layout, binds views, sets up the toolbar and calls bindContacts.
 * bindContacts hides each entry whose source value is empty and attaches click or long-click
 * handlers to the rest. Taps dial the phone or open the chat or email screens. Long presses copy
 * the pressed phone or email to the clipboard and confirm with a toast.
 */
package com.valritix.mbcphone.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.account.AccountUtils;
import app.account.ChatSettings;
import app.util.ThemeUtils;
import callbacks.ActivityStateHolder;

import com.valritix.mbcphone.activities.ChatActivity;
import com.valritix.mbcphone.activities.EmailBankActivity;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.FeatureSettings;
import com.valritix.mbcphone.structures.FunctionalitySettings;

public class ContactsFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener
{
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.item_call)
    TextView itemCall;
    @BindView(R.id.item_callback)
    TextView itemCallback;
    @BindView(R.id.item_email)
    TextView itemEmail;
    @BindView(R.id.item_chat)
    TextView itemChat;
    @BindView(R.id.label_first_contact_phone)
    TextView labelFirstPhone;
    @BindView(R.id.first_contact_phone)
    TextView firstPhone;
    @BindView(R.id.label_second_contact_phone)
    TextView labelSecondPhone;
    @BindView(R.id.second_contact_phone)
    TextView secondPhone;
    @BindView(R.id.label_bank_email)
    TextView labelBankEmail;
    @BindView(R.id.bank_email)
    TextView bankEmail;

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call. Nothing
     * happens if getContext() returns null.
     */
    private void dialPhone(String target)
    {
        if (getContext() != null)
        {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + target));
            getContext().startActivity(intent);
        }
    }

    private void bindContacts(ClientProfile profile)
    {
        // The callback entry is hidden unconditionally; nothing here shows it.
        itemCallback.setVisibility(View.GONE);
        FunctionalitySettings functionalitySettings = MBSClient.getInstance().getAppServices().getFunctionalitySettings();
        // Assumes the profile has a customer for the current customer id and that this customer
        // has service settings.
        boolean isChatEnabled = profile.getCustomer(AccountUtils.getCurrentCustomerId())
                .getServiceSettings()
                .isEnabled(FeatureSettings.Feature.CHAT);
        // Chat is offered only when the web IM chat mode is on and the customer's CHAT feature is
        // enabled; otherwise the entry is hidden and gets no listener.
        if (ChatSettings.isWebImChat() && isChatEnabled)
            itemChat.setOnClickListener(this);
        else
            itemChat.setVisibility(View.GONE);

        String firstPhoneFromProfile = profile.getCard().getHotLinePhone();
        // With no hot-line phone, both the dial action and the phone row disappear, so onClick
        // never dials an empty number.
        if (TextUtils.isEmpty(firstPhoneFromProfile))
        {
            itemCall.setVisibility(View.GONE);
            labelFirstPhone.setVisibility(View.GONE);
            firstPhone.setVisibility(View.GONE);
        } else
        {
            itemCall.setOnClickListener(this);
            labelFirstPhone.setText(R.string.phone);
            firstPhone.setText(firstPhoneFromProfile);
            firstPhone.setOnLongClickListener(this);
        }

        // The second phone comes from the "restoreAuthAccess" settings group, not from the profile
        // card, and its label comes from the same group.
        String secondPhoneFromProfile = functionalitySettings.getSetting("restoreAuthAccess", FunctionalitySettings.SettingKey.RESTORE_AUTH_SECOND_PHONE.toString());
        if (TextUtils.isEmpty(secondPhoneFromProfile))
        {
            labelSecondPhone.setVisibility(View.GONE);
            secondPhone.setVisibility(View.GONE);
        } else
        {
            String secondLabel = functionalitySettings.getSetting("restoreAuthAccess", FunctionalitySettings.SettingKey.RESTORE_AUTH_SECOND_LABEL.toString());
            labelSecondPhone.setText(secondLabel);
            secondPhone.setText(secondPhoneFromProfile);
            secondPhone.setOnLongClickListener(this);
        }

        String email = profile.getCard().getHotLineMail();
        // The email action stays hidden whether or not an email exists; only the bank email row
        // depends on the value.
        itemEmail.setVisibility(View.GONE);
        if (TextUtils.isEmpty(email))
        {
            labelBankEmail.setVisibility(View.GONE);
            bankEmail.setVisibility(View.GONE);
        } else
        {
            bankEmail.setText(email);
            itemEmail.setOnClickListener(this);
            bankEmail.setOnLongClickListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // No view is created while the host activity is restarting; the cast requires the activity
        // to implement ActivityStateHolder.
        if (((ActivityStateHolder) getActivity()).isRestarting()) return null;

        rootView = inflater.inflate(R.layout.fragment_contacts, container, false);
        // Binding must come before the title and bindContacts touch the bound fields.
        ButterKnife.bind(this, rootView);

        setupToolbar();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up arrow enabled on the line above is tinted to match the theme; the casts assume an
        // AppCompatActivity with a support action bar.
        ThemeUtils.tintActionBarBackIcon((AppCompatActivity) getActivity());

        title.setText(R.string.bank_contacts);

        // check user contacts
        bindContacts(MBSClient.getInstance().getForegroundState().getProfile());
        return rootView;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.item_call:
                // Dials whatever the phone row shows, which bindContacts set from the profile's
                // hot-line phone.
                dialPhone(firstPhone.getText().toString());
                break;
            case R.id.item_chat:
                // Returning when detached avoids building an Intent with a null context.
                if (getContext() == null) return;
                startActivity(new Intent(getContext(), ChatActivity.class));
                break;
            case R.id.item_email:
                if (getContext() == null) return;
                startActivity(new Intent(getContext(), EmailBankActivity.class));
                break;
        }
    }

    @Override
    public boolean onLongClick(View v)
    {
        // The three copyable rows are told apart by id; any other view leaves text null and
        // nothing is copied.
        int elementId = v.getId();
        String text = null;
        switch (elementId)
        {
            case R.id.first_contact_phone:
                text = firstPhone.getText().toString();
                break;
            case R.id.second_contact_phone:
                text = secondPhone.getText().toString();
                break;
            case R.id.bank_email:
                text = bankEmail.getText().toString();
                break;
        }

        if (!TextUtils.isEmpty(text) && getContext() != null)
        {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // If the clipboard service is unavailable, the press is left unhandled and no toast
            // appears.
            if (clipboard == null) return false;
            // The copied text also serves as the clip's label.
            clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
            // The text is appended directly to the "copied" string, with no separator added here.
            Toast.makeText(getContext(), getString(R.string.copied) + text, Toast.LENGTH_SHORT).show();
        }
        // Returns false in every branch, so the long press is never reported as consumed.
        return false;
    }
}
