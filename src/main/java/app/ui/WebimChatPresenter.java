/*
 * Starts a Webim chat session in the activity and turns its fatal errors into alert dialogs.
 * drawForm reads the chat account and location from functionality settings and adds the push token
 * and visitor fields when present. It then builds the session and replaces the activity's content
 * with a ChatFragment that holds it. Fatal errors arrive in onError; each one shows a titled
 * dialog, and dismissing it finishes the activity. release and saveState have empty bodies.
 */
package app.ui;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import app.chat.ChatError;
import app.chat.ChatSession;
import app.chatview.ChatFragment;
import app.contract.ChatFormController;
import app.model.UserSession;
import app.util.DialogUtils;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.FunctionalitySettings;
import com.webimapp.android.sdk.FatalErrorHandler;
import com.webimapp.android.sdk.Webim;

public class WebimChatPresenter
        implements
        ChatFormController,
        FatalErrorHandler {

    private AppCompatActivity activity;

    public WebimChatPresenter(AppCompatActivity activity) {
        this.activity = activity;
    }

    private void closeActivity(Bundle result) {
        if (activity != null)
            activity.finish();
    }

    private void showErrorDialog(int title, int message, String... extras) {
        if (activity == null)
            return;

        String titleStr = activity.getString(title);
        // With no extras, the message's format argument is the fixed Russian word for "absent". A
        // single null error string still arrives as a one-element array, so it goes to the second
        // branch.
        String messageStr = (extras == null || extras.length <= 0)
                ? activity.getString(message, "отсутствуют")
                : activity.getString(message, extras);
        Bundle args = new Bundle(2);
        args.putString("Title", titleStr);
        // closeActivity runs whatever the dialog returns.
        DialogUtils.showAlertDialog(activity, messageStr, args, this::closeActivity);
    }

    @Override
    public void release() {
    }

    @Override
    public void onError(ChatError<FatalErrorHandler.FatalErrorType> error) {
        // A blocked account and a banned visitor get fixed texts; any other type also shows the
        // error string.
        switch (error.getErrorType()) {
            case ACCOUNT_BLOCKED: {
                showErrorDialog(R.string.error_account_blocked_header, R.string.error_account_blocked_desc);
                break;
            }
            case VISITOR_BANNED: {
                showErrorDialog(R.string.error_user_banned_header, R.string.error_user_banned_desc);
                break;
            }
            default: {
                showErrorDialog(R.string.error_unknown_header, R.string.error_unknown_desc, error.getErrorString());
            }
        }
    }

    @Override
    public void drawForm() {
        String chatToken = MBSClient.getInstance().getPushManager().usualPushId();
        FunctionalitySettings appSettings = MBSClient.getInstance().getAppServices().getFunctionalitySettings();
        String account = appSettings.getSetting("Chat", FunctionalitySettings.SettingKey.ACCOUNT.toString());
        String location = appSettings.getSetting("Chat", FunctionalitySettings.SettingKey.LOCATION.toString());

        Webim.SessionBuilder builder = Webim.newSessionBuilder()
                .setContext(activity)
                .setErrorHandler(this)
                .setAccountName(account)
                .setLocation(location);

        // FCM push is set only when a push token exists.
        if (!TextUtils.isEmpty(chatToken))
            builder.setPushSystem(Webim.PushSystem.FCM).setPushToken(chatToken);

        // Visitor fields are added only when the foreground state is ready and the session has
        // non-empty fields.
        if (MBSClient.getInstance().isForegroundReady()) {
            UserSession userSession = MBSClient.getInstance().getForegroundState().getClientProfile().getSession();
            if (!TextUtils.isEmpty(userSession.getWebimClientFields()))
                builder.setVisitorFieldsJson(userSession.getWebimClientFields());
        }

        ChatSession chatLaunchParams = builder.build();
        ChatFragment fragment = new ChatFragment();
        fragment.setSession(chatLaunchParams);
        // Replacing android.R.id.content puts the chat fragment in place of the activity's root
        // content.
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    public void saveState(Bundle outState) {

    }
}
