/*
 * Asks the user to confirm exit and, on a yes, ends the session. The current session is copied
 * into a new UserSession on the foreground client profile, a silent logoff worker is started with
 * that profile, and then local session, push and widget state are cleared and AuthActivity opens
 * in a fresh task. appContext is filled by the app component's injection in the constructor, and
 * every method relies on it.
 */
package app.ui2;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.client.AppContext;
import listeners.ConfirmDialogResultListener;
import app.model.UserSession;
import app.util.DialogUtils;

import com.valritix.mbcphone.activities.AuthActivity;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;

public class LogoffController implements ConfirmDialogResultListener {

    AppContext appContext;

    public LogoffController() {
        MBSClient.getAppComponent().injectLogoffController(this);
    }

    public void confirmExit(AppCompatActivity activity) {
        DialogUtils.showTextOnlyDialog(
                activity,
                appContext.context.getString(R.string.are_you_sure_to_exit),
                this);
    }

    public void logoff() {
        // Пробуем корректно сбросить сессию
        ClientProfile profile = MBSClient.getInstance().getForegroundState().getClientProfile();
        UserSession session = new UserSession();
        session.setSession(appContext.getSession());
        profile.setSession(session);
        MBSClient.getInstance().getForegroundState().getClientProfile().setSession(session);

        // Started before exitToAuthScreen clears the app context's session, while the profile
        // still holds the copied session.
        MBSClient.getInstance()
                .getForegroundState()
                .startWorker(null, "com.valritix.mbcphone.threads.worker.SilentLogoffDataWorker.", profile, 87, new Bundle());

        exitToAuthScreen();
    }

    public void exitToAuthScreen() {
        appContext.clearSession();

        // reset Push
        MBSClient.getInstance().getPushManager().getControlState().reset();
        MBSClient.getInstance().getWidgetActions().clear();

        Intent authIntent = new Intent(appContext.getContext(), AuthActivity.class);
        // CLEAR_TASK with NEW_TASK drops the existing activities, so Back cannot return to
        // signed-in screens.
        authIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        appContext.getContext().startActivity(authIntent);
    }

    @Override
    public void onConfirmDialogResult(Bundle dataBundle, boolean result) {
        // A declined dialog does nothing.
        if (result) {
            logoff();
        }
    }
}
