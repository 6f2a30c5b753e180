/*
 * Decides how push messages from the client's push manager are shown and acted on. Private
 * predicates classify each PushMessage by type, delivery state, id, and read and complete flags,
 * and resolveActionType turns that into at most one action step, which getActionLabel,
 * getActionWeight and getCloseButtonLabel turn into button text and weight. Screen checks such as
 * isNotPushScreen, isOnHomeScreen and canShowPushDialog decide whether the push list may open, and
 * refreshPushList either broadcasts a change to an open list or opens a new one. handlePendingPush
 * and checkPendingRegistration read the shared ControlState, show a prompt, and change that state
 * before or right after showing it.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import app.auth2.LoginView;
import androidx.core.app.NotificationManagerCompat;
import app.state.ControlState;
import app.state.Notifier;

import com.valritix.mbcphone.activities.ConfirmPCTransactionActivity;
import com.valritix.mbcphone.activities.MainScreenActivity;
import com.valritix.mbcphone.activities.ManagePushActivity;
import com.valritix.mbcphone.activities.ReceivePushActivity;
import com.valritix.mbcphone.activities.RegisterPCKeyActivity;
import com.valritix.mbcphone.activities.ShareFileActivity;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.dialogs.AlertDialogFragment;
import com.valritix.mbcphone.dialogs.PushListFragment;
import com.valritix.mbcphone.dialogs.ProgressDialog;
import com.valritix.mbcphone.dialogs.ConfirmDialogFragment;
import com.valritix.mbcphone.dialogs.bottomsheet.PreviewBottomFragment;
import com.valritix.mbcphone.push.PushMessage;
import com.valritix.mbcphone.siab.R;
import com.altatro.elbetor.sdk.PCQRScannerActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PushMessageUi {

    /**
     * The "HH" pattern prints hours 0–23, so half past midnight formats as "00:30".
     * Locale.ROOT keeps the digits the same on every device.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ROOT);

    /**
     * True only for a non-INFO message that has an id and is both read and complete; the PC, FRAUD
     * and CODE action checks below all require it.
     */
    private static boolean isActive(PushMessage message) {
        return message.getType() != PushMessage.MessageType.INFO
                && message.hasMessageId()
                && message.isRead()
                && message.isComplete();
    }

    /**
     * A message is pending when it has an id and is unread, plus a per-type rule: CODE also needs
     * state NOTIFICATION_READ or USER_READ, FRAUD needs RECEIVED, and INFO or any other type never
     * counts. For example, an unread CODE message with an id in state RECEIVED is not pending.
     */
    public static boolean isPending(PushMessage message) {
        switch (message.getType()) {
            case INFO :
                return false;
            case PC :
                return message.hasMessageId() && !message.isRead();
            case CODE :
                return message.hasMessageId() && !message.isRead()
                        && (message.getState() == PushMessage.DeliveryState.NOTIFICATION_READ || message.getState() == PushMessage.DeliveryState.USER_READ);
            case FRAUD :
                return message.hasMessageId() && !message.isRead()
                        && message.getState() == PushMessage.DeliveryState.RECEIVED;
            default :
                return false;
        }
    }

    /**
     * Looks only at type and delivery state. Any CODE message whose state is neither
     * NOTIFICATION_READ nor USER_READ matches, with no check of the id or the read flag.
     */
    private static boolean isUnreadAuthCode(PushMessage message) {
        return message.getType() == PushMessage.MessageType.CODE
                && message.getState() != PushMessage.DeliveryState.NOTIFICATION_READ
                && message.getState() != PushMessage.DeliveryState.USER_READ;
    }

    /**
     * A FRAUD message in AUTH_REQUIRED never offers the confirm action, even when it is active.
     */
    private static boolean isFraudConfirmable(PushMessage message) {
        return message.getType() == PushMessage.MessageType.FRAUD
                && message.getState() != PushMessage.DeliveryState.AUTH_REQUIRED
                && isActive(message);
    }

    private static boolean isPcConfirmable(PushMessage message) {
        return message.getType() == PushMessage.MessageType.PC
                && isActive(message);
    }

    /**
     * Entering a code is offered only while the current screen is a Notifier that reports ready.
     */
    private static boolean isAuthCodeEntry(Context context, PushMessage message) {
        return message.getType() == PushMessage.MessageType.CODE
                && isActive(message) && isPushScreenActive(context);
    }

    /**
     * Opens ManagePushActivity only when the dialog reports confirmation. The current activity's
     * intent extras are copied over, and the result comes back to this activity under request code
     * 45.
     */
    private static void openManagePush(AppCompatActivity activity, Bundle args, boolean success) {
        if (success) {
            Intent intent = new Intent(activity, ManagePushActivity.class);
            intent.putExtras(activity.getIntent());
            intent.putExtra("BindActionType", 5);
            activity.startActivityForResult(intent, 45);
        }
    }

    /**
     * Follow-up to the first alert in checkPendingRegistration: the confirm dialog opens second
     * only when the mute prompt was also due.
     */
    private static void continueAfterPush(boolean alert, AppCompatActivity activity, ControlState state, Bundle args) {
        if (alert) {
            showPushConfirm(activity, state);
        }
    }

    /**
     * Shows the ControlState cursor text as a text-only dialog, and its callback decides whether
     * ManagePushActivity opens.
     */
    private static void showPushConfirm(AppCompatActivity activity, ControlState state) {
        DialogUtils.showTextOnlyDialog(activity, state.getCursor(), (args, confirmed) -> openManagePush(activity, args, confirmed));
    }

    /**
     * Does nothing when no push is available, when the state is not actionable, or when the label
     * is null or empty.
     */
    public static void handlePendingPush(AppCompatActivity activity) {
        if (!MBSClient.getInstance().getPushManager().hasAnyPushAvailable()) {
            return;
        }
        ControlState state = MBSClient.getInstance().getPushManager().getControlState();
        String pendingChange = state.getLabel();
        boolean alert = state.isActionable()
                && !TextUtils.isEmpty(pendingChange);

        // The state is locked and its pending change cleared right after the alert is requested,
        // not when the user dismisses it.
        if (alert) {
            DialogUtils.showAlertText(activity, pendingChange);
            state.lock();
            state.clearPendingChange();
        }
    }

    /**
     * On a LoginView the text goes to its init errors instead of a toast.
     */
    public static void showPushText(Context context, String text) {
        if (context instanceof LoginView) {
            ((LoginView) context).addInitError(text);
        } else {
            DialogUtils.showToast(context, text);
        }
    }

    /**
     * Runs only when some push is available and notifications are enabled for the app. Two prompts
     * may be due: alert, which needs canSubmit and a non-empty source tag, and mute, which needs
     * shouldPrompt and a non-empty cursor.
     */
    public static void checkPendingRegistration(final AppCompatActivity activity) {
        if (!MBSClient.getInstance().getPushManager().hasAnyPushAvailable()) {
            return;
        }
        NotificationManagerCompat permissions = NotificationManagerCompat.from(activity);
        if (!permissions.areNotificationsEnabled()) {
            return;
        }
        ControlState state = MBSClient.getInstance().getPushManager().getControlState();
        String pendingChange = state.getSourceTag();
        String mutedLabel = state.getCursor();
        boolean alert = state.canSubmit()
                && !TextUtils.isEmpty(pendingChange);
        boolean mute = state.shouldPrompt()
                && !TextUtils.isEmpty(mutedLabel);

        // When both prompts are due, the alert dialog shows first and its callback opens the
        // confirm dialog. When only mute is due, the confirm dialog shows at once.
        if (alert || mute) {
            // close and suppress run before any dialog is shown, so the state changes whatever the
            // user then does with the dialogs.
            state.close();
            state.suppress();
            if (alert) {
                DialogUtils.showAlertDialog(activity, pendingChange, null, args -> continueAfterPush(mute, activity, state, args));
            } else {
                showPushConfirm(activity, state);
            }
        }
    }

    /**
     * If the list dialog is already showing, it is asked to reload through a PushListChanged
     * broadcast on the client's event bus.
     */
    public static void refreshPushList(AppCompatActivity activity) {
        if (DialogUtils.isDialogShowing(activity, PushListFragment.TAG)) {
            MBSClient.getInstance().getEventBus().sendBroadcast(new Intent("PushListChanged"));
        } else if (canShowPushDialog(activity) && (activity instanceof LoginView || !(activity instanceof Notifier) || ((Notifier) activity).isReady())) {
            if (DialogUtils.isDialogShowing(activity, PreviewBottomFragment.TAG) || DialogUtils.isDialogShowing(activity, ProgressDialog.TAG)
                    || DialogUtils.isDialogShowing(activity, AlertDialogFragment.TAG) || DialogUtils.isDialogShowing(activity, ConfirmDialogFragment.TAG)) {
                return;
            }
            if (MBSClient.getInstance().getPushManager().getActiveMessages().size() > 0) {
                DialogUtils.showPushListDialog(activity, MBSClient.getInstance().getPushManager());
            }
        }
    }

    /**
     * Starts with the generic failure text and adds one line per missing registration id, in the
     * order usual, PC, chat.
     */
    public static String getRegistrationFailedText(Context context) {
        boolean usualUnavailable = MBSClient.getInstance().getPushManager().isUsualIdMissing();
        boolean pcUnavailable = MBSClient.getInstance().getPushManager().isPcIdMissing();
        boolean chatUnavailable = MBSClient.getInstance().getPushManager().isChatIdMissing();
        String text = context.getString(R.string.cm_registration_failed);
        return appendErrorLines(context, text, usualUnavailable, pcUnavailable, chatUnavailable);
    }

    /**
     * Chat ids are not checked here, so at most two lines follow the heading.
     */
    public static String getDeviceNotRegisteredText(Context context) {
        boolean usualUnavailable = MBSClient.getInstance().getPushManager().isUsualIdMissing();
        boolean pcUnavailable = MBSClient.getInstance().getPushManager().isPcIdMissing();
        String text = context.getString(R.string.push_device_not_registered);
        return appendErrorLines(context, text, usualUnavailable, pcUnavailable, false);
    }

    /**
     * A channel is reported only if its id is missing and no error text was passed for it. For
     * example, usual missing with errUsual empty and PC missing with errPc non-empty gives the
     * heading plus the usual line only. Returns an empty string when no channel qualifies.
     */
    public static String buildErrorText(Context context, String errUsual, String errPc, String errChat) {
        boolean usualUnavailable = MBSClient.getInstance().getPushManager().isUsualIdMissing();
        boolean pcUnavailable = MBSClient.getInstance().getPushManager().isPcIdMissing();
        boolean chatUnavailable = MBSClient.getInstance().getPushManager().isChatIdMissing();
        usualUnavailable = usualUnavailable && TextUtils.isEmpty(errUsual);
        pcUnavailable = pcUnavailable && TextUtils.isEmpty(errPc);
        chatUnavailable = chatUnavailable && TextUtils.isEmpty(errChat);
        String text = context.getString(R.string.cm_registration_failed);
        return (usualUnavailable || pcUnavailable || chatUnavailable) ? appendErrorLines(context, text, usualUnavailable, pcUnavailable, chatUnavailable) : "";
    }

    /**
     * Each flag adds a newline and then its resource text, so the result never ends with a
     * newline.
     */
    private static String appendErrorLines(Context context, String text, boolean usualUnavailable, boolean pcUnavailable, boolean chatUnavailable) {
        StringBuilder sb = new StringBuilder(text);
        if (usualUnavailable) {
            sb.append('\n');
            sb.append(getUsualNotAvailableText(context));
        }
        if (pcUnavailable) {
            sb.append('\n');
            sb.append(getPcNotAvailableText(context));
        }
        if (chatUnavailable) {
            sb.append('\n');
            sb.append(getChatNotAvailableText(context));
        }
        return sb.toString();
    }

    /**
     * False for five activities that run push or PC flows themselves; canShowPushDialog and
     * canShowPushNotice both use this to stay off those screens.
     */
    public static boolean isNotPushScreen(Context context) {
        return !(context instanceof ReceivePushActivity)
                && !(context instanceof PCQRScannerActivity)
                && !(context instanceof ShareFileActivity)
                && !(context instanceof RegisterPCKeyActivity)
                && !(context instanceof ConfirmPCTransactionActivity);
    }

    /**
     * Only an activity that implements Notifier can count as an active push screen.
     */
    public static boolean isPushScreenActive(Context context) {
        return context instanceof Notifier && ((Notifier) context).isReady();
    }

    /**
     * Push dialogs need a screen that is not a push screen, an opened login form if the screen is
     * a LoginView, and shouldShowHomeBanner if the home tab is selected.
     */
    public static boolean canShowPushDialog(Context context) {
        boolean loginScreen = !(context instanceof LoginView);
        // Non-login screens pass; a LoginView passes only when isLoginFormOpened holds. The cast is
        // reached only for a LoginView.
        loginScreen = loginScreen || (loginScreen || ((LoginView) context).isLoginFormOpened());
        // Off the home tab this check always passes; on the home tab it falls to
        // shouldShowHomeBanner.
        boolean homeScreen = isOnHomeScreen(context);
        homeScreen = !homeScreen || shouldShowHomeBanner(context);
        return isNotPushScreen(context) && loginScreen && homeScreen;
    }

    /**
     * Notices stay off push screens and off the home tab of the main screen.
     */
    public static boolean canShowPushNotice(Context context) {
        boolean isMainScreen = isOnHomeScreen(context);
        return isNotPushScreen(context) && !isMainScreen;
    }

    /**
     * isForegroundReady is checked before getForegroundState is read, so the document state is
     * queried only once the foreground is ready.
     */
    public static boolean shouldShowHomeBanner(Context context) {
        return isOnHomeScreen(context) && !MBSClient.getInstance().isSessionActive()
                && MBSClient.getInstance().isForegroundReady()
                && MBSClient.getInstance().getForegroundState().getDocumentState() != 0;
    }

    /**
     * The checks run in a fixed priority and the first match wins; null means no action button.
     * For example, a read, complete FRAUD message with an id in state RECEIVED fails the CODE and
     * PC checks and gives CONFIRM_FRAUD_DOC.
     */
    public static PushMessage.AuthFlowStep resolveActionType(Context context, PushMessage message) {
        return isUnreadAuthCode(message) ? PushMessage.AuthFlowStep.RECEIVE_AUTH_CODE
                : isAuthCodeEntry(context, message) ? PushMessage.AuthFlowStep.ENTER_AUTH_CODE
                : isPcConfirmable(message) ? PushMessage.AuthFlowStep.CONFIRM_PC_TRANSACTION
                : isFraudConfirmable(message) ? PushMessage.AuthFlowStep.CONFIRM_FRAUD_DOC : null;
    }

    /**
     * A null step or an unlisted step gives a null label.
     */
    public static String getActionLabel(PushMessage.AuthFlowStep actionType) {
        if (actionType == null) {
            return null;
        }
        switch (actionType) {
            case RECEIVE_AUTH_CODE:
                return MBSClient.getInstance().getString(R.string.push_action_request_code);
            case ENTER_AUTH_CODE:
                return MBSClient.getInstance().getString(R.string.push_action_enter_code);
            case CONFIRM_PC_TRANSACTION:
                return MBSClient.getInstance().getString(R.string.yes);
            case CONFIRM_FRAUD_DOC:
                return MBSClient.getInstance().getString(R.string.push_action_fraud_doc_confirm);
        }
        return null;
    }

    /**
     * The fraud confirm button gets weight 0.6, every other step gets 0.5, and no step gets 0.
     */
    public static float getActionWeight(PushMessage.AuthFlowStep actionType) {
        if (actionType == null) {
            return 0.0f;
        }
        switch (actionType) {
            case CONFIRM_FRAUD_DOC:
                return 0.6f;
        }
        return 0.5f;
    }

    /**
     * No close button while an auth code is unread by state. A confirmable PC message gets "no",
     * pairing with its "yes" action label, and every other message gets the close label.
     */
    public static String getCloseButtonLabel(Context context, PushMessage message) {
        if (isUnreadAuthCode(message)) {
            return null;
        }
        return context.getString(isPcConfirmable(message) ? R.string.no : R.string.push_action_close);
    }

    /**
     * Formats epoch milliseconds in the device's default time zone.
     */
    public static String formatTime(long time) {
        return timeFormat.format(new Date(time));
    }

    private static String getUsualNotAvailableText(Context context) {
        return context.getString(R.string.usualPushNotAvailableError);
    }

    private static String getPcNotAvailableText(Context context) {
        return context.getString(R.string.pcPushNotAvailableError);
    }

    private static String getChatNotAvailableText(Context context) {
        return context.getString(R.string.chatPushNotAvailableError);
    }

    /**
     * True only for a MainScreenActivity whose bottom navigator has the home item selected.
     */
    public static boolean isOnHomeScreen(Context context) {
        if (!(context instanceof MainScreenActivity)) {
            return false;
        }
        return ((MainScreenActivity) context).getNavigator().getSelectedItemId() == R.id.bottom_menu_item_home;
    }

    /**
     * Starts with a per-type error heading (none for INFO) and appends the message's own text on a
     * new line when it is present. For example, a PC message with text "x" gives the PC heading, a
     * newline, then "x". No heading and no text give an empty string.
     */
    public static String getErrorText(PushMessage message) {
        StringBuilder sb = new StringBuilder();
        switch (message.getType()) {
            case CODE:
                sb.append(MBSClient.getInstance().getString(R.string.get_push_auth_code_error));
                break;
            case PC:
                sb.append(MBSClient.getInstance().getString(R.string.get_push_pc_key_data_error));
                break;
            case FRAUD:
                sb.append(MBSClient.getInstance().getString(R.string.get_push_fraud_data_error));
                break;
        }
        // The newline is added only when a heading already exists, so an INFO message yields just
        // its text.
        if (!TextUtils.isEmpty(message.getText())) {
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append(message.getText());
        }
        return sb.toString();
    }

    public static boolean isOtherThanAuthCode(PushMessage message) {
        return !isUnreadAuthCode(message);
    }

    /**
     * Read and complete messages show fuller text: PC appends the start-confirmation line to its
     * extras text, while CODE and FRAUD switch to the payload's TEXT entry. Unread or incomplete
     * messages use the extras "text" entry, and unknown types give null.
     */
    public static String getMessageText(PushMessage message) {
        switch (message.getType()) {
            case INFO :
                break;
            case PC : {
                String text = message.getExtras().getString("text");
                return (message.isRead() && message.isComplete()) ? text.concat("\n")
                        .concat(MBSClient.getInstance().getString(R.string.pc_push_start_confirmation)) : text;
            }
            case CODE :
                return (message.isRead() && message.isComplete()) ?
                        message.getPayload().getString(PushMessage.BundleKey.TEXT.name()) : message.getExtras().getString("text");
            case FRAUD :
                // A FRAUD message awaiting authentication always shows the auth-required resource,
                // whatever its read flags are.
                if (message.getState() == PushMessage.DeliveryState.AUTH_REQUIRED) {
                    return MBSClient.getInstance().getString(R.string.fraud_push_auth_required);
                } else {
                    return (message.isRead() && message.isComplete()) ?
                            message.getPayload().getString(PushMessage.BundleKey.TEXT.name()) : message.getExtras().getString("text");
                }
            default :
                return null;
        }
        // Reached only by INFO, which breaks out of the switch.
        return  message.getExtras().getString("text");
    }
}
