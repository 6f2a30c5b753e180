/*
 * Maps error codes from document responses to UI actions. handleDocumentError answers two codes
 * with dialogs and passes every other code to the session check. The checkSessionExpired variants
 * recognise the session-expiry codes "103" and "S103". When a session exists, they post a toast
 * and a return to the auth screen onto the main thread. appContext is filled by injection in the
 * constructor and read by the session checks.
 */
package app.ui2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import app.client.AppContext;
import app.services.PushServiceHelper;
import app.util.DialogUtils;
import app.account.PaymentFormatUtils;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.screen.model.common.DocumentError;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Errors;

import java.util.List;

public class DocumentErrorHandler {
    /**
     * Set by injectDocumentErrorHandler in the constructor. It must be non-null before
     * isAppContextMissing runs or a session-expiry code is checked.
     */
    AppContext appContext;

    public DocumentErrorHandler(){
        MBSClient.getAppComponent().injectDocumentErrorHandler(this);
    }

    private String getErrorText(String errorMessage){
        if (TextUtils.isEmpty(errorMessage))//Сообщение об ошибке пустое, значит это ошибка авторизации
            errorMessage = MBSClient.getInstance().getString(R.string.session_expired);
        return errorMessage;
    }

    /**
     * The dialog's bundle is ignored; closing the tooltip only finishes the activity.
     */
    private static void finishActivity(AppCompatActivity activity, Bundle bundle) {
        activity.finish();
    }

    /**
     * The positive choice opens the store listing for this app's own package, and the negative one
     * finishes the activity.
     */
    private static void handleUpdateChoice(AppCompatActivity activity, Bundle bundle, boolean positive) {
        if (positive)
            PushServiceHelper.openAppStore(activity, activity.getPackageName());
        else
            activity.finish();
    }

    /**
     * The toast uses the application instance, so it does not depend on the activity that raised
     * the error.
     */
    private static void showErrorAndReset(String errorMessage){
        DialogUtils.showToast(MBSClient.getInstance(), errorMessage);
        MBSClient.getInstance().getDrawerController().exitToAuthScreen();
    }

    /**
     * Posting to the main looper lets callers on any thread use this. The toast and exit run after
     * checkSessionExpired has already returned.
     */
    private void postErrorToast(String errorMessage){
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(()-> {
            showErrorAndReset(errorMessage);
        });
    }

    /**
     * Codes are compared in upper case, so "p311" matches. Both dialog codes return true whatever
     * the user chooses. Other codes return the session check's result, and a missing error,
     * message or code returns false.
     */
    public boolean handleDocumentError(AppCompatActivity activity, DocumentError error) {
        if (error != null && error.message != null && !TextUtils.isEmpty(error.message.code)) {
            switch (error.message.code.toUpperCase()){
                case "P311": {
                    Bundle args = new Bundle();
                    args.putString("labelButtonPositive", activity.getString(R.string.update));
                    args.putString("labelButtonNegative", activity.getString(R.string.cancel));
                    DialogUtils.showTextDialog(activity, error.message.text, args, (bundle, positive) -> handleUpdateChoice(activity, bundle, positive));
                }
                break;
                case "P312":
                    DialogUtils.showTooltipWithListener(activity, error.message.text, (bundle)-> finishActivity(activity, bundle));
                    break;
                default:
                    return checkSessionExpired(error.message.code, error.message.text);
            }
            return true;
        }
        return false;
    }

    public boolean checkSessionExpired(DocumentError error){
        if (error != null && error.message != null)
            return checkSessionExpired(error.message.code, error.message.text);
        return false;
    }

    /**
     * Example: "s103" becomes "S103" and returns true. The toast and exit happen only if a session
     * exists, but the result is true either way, so callers treat the error as handled.
     */
    public boolean checkSessionExpired(String errorCode, String errorMessage){
        if (TextUtils.isEmpty(errorCode))
            return false;
        boolean result = false;
        switch (errorCode.toUpperCase()){
            case "103":
            case "S103":
                if (appContext.getSession() != null)
                    postErrorToast(getErrorText(errorMessage));
                result = true;
                break;
        }
        return result;
    }

    /**
     * The joined descriptions are used as the code, so this returns true only when that joined
     * string is "103" or "S103" in any case.
     */
    public boolean checkErrorsList(List<Errors> errors){
        return errors != null && !errors.isEmpty() && checkSessionExpired(PaymentFormatUtils.joinErrorDescriptions(errors), PaymentFormatUtils.joinErrorMessages(errors));
    }

    public boolean isAppContextMissing() {
        return appContext.getSession() == null;
    }

    /** Nothing holds a host's tasks back here: a queued task waits only for its registry. */
    public boolean isLocked(String hostId) {
        return false;
    }
}
