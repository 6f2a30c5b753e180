/*
 * Shows the authorization settings screen and passes user actions to a BindViewPresenter, which
 * updates the screen through the SecurityView methods. onCreateView inflates the layout, wires the
 * click and switch listeners, and reads an app setting and session parameters to decide which rows
 * appear. Switch changes, sign tool selection, key choice, fingerprint-off confirmation and the
 * PIN screen result all end in presenter calls. Password change and control questions open other
 * activities. Methods that set a switch detach its listener first, so presenter-driven updates are
 * not reported back as user changes.
 */
package security;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import mvp.PresenterFactory;
import mvp.PresenterFragment;
import app.util.DialogUtils;

import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.PinCodeActivity;
import com.valritix.mbcphone.activities.SecuritySettingsActivity;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.CryptoKeyInfo;
import com.valritix.mbcphone.structures.FunctionalitySettings;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;
import java.util.Properties;

/**
 * Экран авторизации (настройки)
 */
public class SecurityFragment
    extends PresenterFragment<BindViewPresenter, SecurityView>
    implements SecurityView, View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    private View                 fingerprintLayout;
    private SwitchCompat         fingerprintSwitch;
    private View                 defaultSignLayout;
    private EditText             signToolEdit;
    private View                 selectButton;
    private SwitchCompat         lastAuthSwitch;
    /**
     * Set only by attachPresenter; every user action handled below calls it.
     */
    private BindViewPresenter    presenter;

    /**
     * Static entry point used by KeySelectionListener to reach the private onKeyChosen.
     */
    public static void selectCryptoKey(SecurityFragment fragment, CryptoKeyInfo selectedItem)
    {
        fragment.onKeyChosen( selectedItem );
    }

    /**
     * The signature matches the callback given to showTextOnlyDialog. The Bundle is ignored and
     * only the confirmed answer reaches the presenter.
     */
    private void onFingerprintOffConfirmed(Bundle args, boolean confirmed)
    {
        presenter.confirmFingerprintOff( confirmed );
    }


    private void onKeyChosen(CryptoKeyInfo selectedItem)
    {
        presenter.chooseKey( selectedItem );
    }

    // ~ overrides ===================================================================================================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );
    }


    @Override
    protected void attachPresenter(BindViewPresenter presenter)
    {
        this.presenter = presenter;
    }


    @Override
    public void setSignToolButtonVisible(boolean visible)
    {
        // GONE removes the button from the layout, so the row collapses instead of keeping an
        // empty gap.
        selectButton.setVisibility( visible ? View.VISIBLE : View.GONE );
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate( R.layout.fragment_security, container, false );

        view.findViewById( R.id.label_change_password ).setOnClickListener( this );

        View questionView = view.findViewById( R.id.label_control_question );
        questionView.setOnClickListener( this );
        MBSClient app = MBSClient.getInstance();
        // The control-question row shows only when the setting equals "1". Calling equals on the
        // literal means a null setting simply hides the row.
        String enabled = app.getAppServices().getFunctionalitySettings().getSetting( "restoreAuthAccess", FunctionalitySettings.SettingKey.RESTORE_AUTH_RECOVERY_ENABLED.toString() );
        questionView.setVisibility( ("1".equals( enabled )) ? View.VISIBLE : View.GONE );

        fingerprintLayout = view.findViewById( R.id.use_fingerprint_layout );
        fingerprintSwitch = view.findViewById( R.id.use_fingerprint_switch );
        fingerprintSwitch.setOnCheckedChangeListener( this );

        defaultSignLayout = view.findViewById( R.id.default_sign_layout );
        View signToolLayout = view.findViewById( R.id.field_sign_dictionary );

        TextInputLayout inputLayout = signToolLayout.findViewById( R.id.inputLayout );
        // The generic field layout is reused here, so its hint is set to the sign tool label.
        inputLayout.setHint( getString( R.string.default_sign_tool ) );

        selectButton = signToolLayout.findViewById( R.id.selectButton );
        selectButton.setOnClickListener( this );

        signToolEdit = signToolLayout.findViewById( R.id.fieldValue );
        // The field shows the chosen tool name but takes no typing or focus; a tool is chosen only
        // through selectButton.
        signToolEdit.setCursorVisible( false );
        signToolEdit.setTextIsSelectable( false );
        signToolEdit.setFocusableInTouchMode( false );
        signToolEdit.setClickable( false );

        LinearLayout lastAuthLayout = view.findViewById( R.id.last_auth_layout );

        Properties sessionProperties = MBSClient.getInstance().getForegroundState().getSession().getParameters();

        // The last-authorization row appears only when the session has a LastAuthMsg. The switch
        // is found and wired only in that branch, so lastAuthSwitch stays null otherwise.
        String msg = sessionProperties.getProperty( "LastAuthMsg", null );
        if (msg != null)
        {
            TextView msgTextView = view.findViewById( R.id.last_auth_msg );
            msgTextView.setText( msg );
            lastAuthSwitch = view.findViewById( R.id.show_last_auth_switch );
            // A missing ShowLastAuthEnabled defaults to "0", which leaves the switch off. The
            // state is set before the listener is attached, so the initial value is not sent to
            // the presenter.
            lastAuthSwitch.setChecked( "1".equals( sessionProperties.getProperty( "ShowLastAuthEnabled", "0" ) ) );
            lastAuthSwitch.setOnCheckedChangeListener( this );
        }
        else
        {
            lastAuthLayout.setVisibility( View.GONE );
        }

        return view;
    }


    @Override
    public void setDefaultSignVisible(boolean isVisible)
    {
        defaultSignLayout.setVisibility( isVisible ? View.VISIBLE : View.GONE );
    }


    @Override
    public void setFingerprintVisible(boolean isVisible)
    {
        fingerprintLayout.setVisibility( isVisible ? View.VISIBLE : View.GONE );
    }


    @Override
    public void setLastAuthChecked(boolean isChecked)
    {
        // Detaching the listener stops setChecked from firing onCheckedChanged and sending the
        // same value back to presenter.setLastAuthEnabled.
        lastAuthSwitch.setOnCheckedChangeListener( null );
        lastAuthSwitch.setChecked( isChecked );
        lastAuthSwitch.setOnCheckedChangeListener( this );
    }


    @Override
    public void showCryptoKeys(List<CryptoKeyInfo> keys)
    {
        // Skipped when the fragment has no activity. The cast requires the host to be an
        // AppCompatActivity.
        FragmentActivity activity = getActivity();
        if (activity != null)
        {
            // A new listener for each dialog sends the chosen key back through selectCryptoKey.
            DialogUtils.showSignTypesDialog( (AppCompatActivity) activity, keys, null, new KeySelectionListener( this ) );
        }
    }


    @Override
    public void showFingerprintOffDialog(String title)
    {
        FragmentActivity activity = getActivity();
        if (activity == null)
        {
            return;
        }

        // The method reference sends the dialog's answer to onFingerprintOffConfirmed.
        DialogUtils.showTextOnlyDialog( (AppCompatActivity) activity, title, this::onFingerprintOffConfirmed );
    }


    @Override
    public void setFingerprintChecked(boolean checked)
    {
        // Same detach-set-reattach order as setLastAuthChecked, so setFingerprintEnabled is not
        // called for a state the presenter set itself.
        fingerprintSwitch.setOnCheckedChangeListener( null );
        fingerprintSwitch.setChecked( checked );
        fingerprintSwitch.setOnCheckedChangeListener( this );
    }


    @Override
    public void setSignToolName(String signToolName)
    {
        signToolEdit.setText( signToolName );
    }


    @Override
    public void showError(String errorText)
    {
        if (getActivity() != null)
        {
            DialogUtils.showAlertText( getActivity(), errorText );
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Both switches share this listener and are told apart by view id; other ids are ignored.
        switch (buttonView.getId())
        {
            case R.id.use_fingerprint_switch :
            {
                presenter.setFingerprintEnabled( isChecked );
                break;
            }

            case R.id.show_last_auth_switch :
            {
                presenter.setLastAuthEnabled( isChecked );
                break;
            }

            default :
            {
                break;
            }
        }
    }


    @Override
    public void onClick(View v)
    {
        // Only the two label cases build an intent and reach startActivity. The select button and
        // unknown ids return early.
        Intent intent;

        switch (v.getId())
        {
            case R.id.label_control_question :
            {
                intent = new Intent( getActivity(), BaseUnrecoverableActivity.class );
                intent.putExtra( "TARGET_FRAGMENT", BaseUnrecoverableActivity.TargetFragment.CONTROL_QUESTIONS );
                break;
            }

            case R.id.label_change_password :
            {
                intent = new Intent( getActivity(), SecuritySettingsActivity.class );
                // With SINGLE_TOP, a SecuritySettingsActivity already on top is reused instead of
                // a second one being started.
                intent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
                intent.putExtra( "CHANGE_PASSWORD", true );
                break;
            }

            case R.id.selectButton :
            {
                presenter.selectSignTool();
                return;
            }

            default :
            {
                return;
            }
        }

        startActivity( intent );
    }


    @Override
    public void setLoading(boolean isLoading)
    {
        FragmentActivity activity = getActivity();
        if (activity == null)
        {
            return;
        }

        // Loading is shown with the default confirm dialog and hidden by dismissing that dialog.
        if (isLoading)
        {
            DialogUtils.showDefaultConfirmDialog( (AppCompatActivity) activity );
        }
        else
        {
            DialogUtils.dismissConfirmationDialog( (AppCompatActivity) activity );
        }
    }


    @Override
    protected PresenterFactory<BindViewPresenter> createPresenterFactory()
    {
        // The provider fills its presenter by dependency injection when create is called.
        return new SecurityPresenterProvider();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated( savedInstanceState );
        if (getActivity() != null)
        {
            // The title view belongs to the host activity's layout, so it is set here, once the
            // activity exists.
            TextView fragmentTitle = getActivity().findViewById( com.valritix.mbcphone.siab.R.id.title );
            fragmentTitle.setText( R.string.authorization );
        }
    }


    @Override
    public void openSetPinCode()
    {
        Intent intent = new Intent( getActivity(), PinCodeActivity.class );
        intent.putExtra( "SET_PIN_CODE", true );
        // Request code 1 marks the PIN screen's result in onActivityResult.
        startActivityForResult( intent, 1 );
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 1)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // A result without data passes a null PIN to the presenter. Any result other than
                // RESULT_OK, including backing out, counts as cancellation.
                String pinCode = (data != null) ? data.getStringExtra( "DATA" ) : null;
                presenter.onPinCodeSet( pinCode );
            }
            else
            {
                presenter.onPinCodeCancelled();
            }
        }
        else
        {
            // Other request codes go to the superclass.
            super.onActivityResult( requestCode, resultCode, data );
        }
    }

}
