/*
 * Shows, replaces and dismisses the app's dialogs, toasts and snackbars through static helpers
 * that hold no state of their own. Some helpers build an AlertDialog directly with
 * StyledAlertDialog.Builder and wire its buttons to a callback. The others show a DialogFragment
 * or bottom sheet under a fixed tag through the activity's support FragmentManager. Most fragment
 * helpers first check isDialogShowing, then remove any earlier fragment under that tag, then set
 * an arguments Bundle and a listener before showing. Bundles carry string keys such as "Title" and
 * "Text". The input dialogs write the entered text back into the caller's own bundle under "Text",
 * and that same bundle is what the listener later receives.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources.Theme;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.account.ValueParser;
import callbacks.ActionCallback;
import app.listeners.ConfirmDialogListener;
import listeners.ConfirmDialogResultListener;
import listeners.DictionaryListener;
import listeners.FieldsListener;

import com.valritix.mbcphone.dialogs.AlertDialogFragment;
import com.valritix.mbcphone.dialogs.AlertMessageDialog;
import com.valritix.mbcphone.dialogs.ConfirmDialogFragment;
import com.valritix.mbcphone.dialogs.ConfirmFailedDialog;
import com.valritix.mbcphone.dialogs.FingerprintDialogFragment;
import com.valritix.mbcphone.dialogs.PasswordCheckDialog;
import com.valritix.mbcphone.dialogs.ProgressDialog;
import com.valritix.mbcphone.dialogs.PushListFragment;
import com.valritix.mbcphone.dialogs.bottomsheet.BaseBottomSheetFragment;
import com.valritix.mbcphone.dialogs.bottomsheet.ContractorBottomFragment;
import com.valritix.mbcphone.dialogs.bottomsheet.FieldsFormBottomFragment;
import com.valritix.mbcphone.dialogs.bottomsheet.GoodsBottomFragment;
import com.valritix.mbcphone.dialogs.bottomsheet.ListBottomSheet;
import com.valritix.mbcphone.dialogs.bottomsheet.PreviewBottomFragment;
import com.valritix.mbcphone.dialogs.bottomsheet.SbpOperationBottomFragment;
import com.valritix.mbcphone.dialogs.bottomsheet.SbpOperationPaymentInfoBottomFragment;
import com.valritix.mbcphone.dialogs.bottomsheet.SbpSalePointBottomFragment;
import com.valritix.mbcphone.dialogs.bottomsheet.StatementDocBottomFragment;
import com.valritix.mbcphone.dialogs.bottomsheet.TemplateBottomFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.CryptoKeyInfo;
import com.valritix.mbcphone.structures.FieldType;
import com.valritix.mbcphone.structures.SimpleDictItem;
import com.valritix.mbcphone.view.styled.StyledAlertDialog;
import com.valritix.mbcphone.widget.fields.BaseFieldView;
import com.valritix.mbcphone.widget.fields.model.WidgetField;
import com.valritix.mbcphone.widget.preview.ActionClickListener;
import com.google.android.material.snackbar.Snackbar;

import java.util.Collection;
import java.util.List;

/**
 * Every method is static, and the only type inside is the nested listener used by the amount
 * dialog. Any state lives in the dialogs, in the fragment manager and in the bundles that callers
 * pass in.
 */
public class DialogUtils {

    public static void showToast(Context context, String message) {
        // A null or empty message shows nothing, so callers can pass a possibly missing server
        // text without checking it first.
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showAlertText(Context context, CharSequence text) {
        // With no bundle and no callback, the dialog gets the default attention title and an OK
        // button that only closes it.
        showAlertDialog(context, text, null, null);
    }

    public static void showAlertDialog(Context context, CharSequence text, final Bundle bundle, final ActionCallback actionCallback) {
        // Empty or null text returns before anything is built, so no dialog appears and the
        // callback is never run.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        AlertDialog.Builder builder = new StyledAlertDialog.Builder(context, R.style.BasicAlertDialog);
        String title;
        // The default title is used only when the bundle is null or has no "Title" key. A "Title"
        // key that is present but holds null gives a null title rather than the default.
        if (bundle == null || !bundle.containsKey("Title")) {
            title = context.getString(R.string.attention_with_mark);
        } else {
            title = bundle.getString("Title");
        }
        builder.setTitle(title);

        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null);
        TextView textView = contentView.findViewById(R.id.messageText);
        textView.setText(text);

        builder.setView(contentView);

        // The OK click closes the dialog through AlertDialog's normal button handling, then passes
        // the caller's original bundle, unchanged, to the callback.
        builder.setPositiveButton(R.string.DialogOK, (dialog, which) -> invokeCallback(actionCallback, bundle, dialog, which));

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // These flags are set after show(), so the back key and outside touches do not close the
        // dialog. OK is the only way out, which means the callback always runs when the dialog is
        // closed.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        // Styling runs after show() because it reads the buttons and their parent layout from the
        // shown dialog.
        styleDialogButtons(alertDialog);
    }

    /**
     * The dialog and button index are ignored. A null callback makes the click a plain close.
     */
    private static void invokeCallback(ActionCallback actionCallback, Bundle bundle, DialogInterface dialog, int which) {
        if (actionCallback != null) {
            actionCallback.onAction(bundle);
        }
    }

    public static void showTooltip(AppCompatActivity activity, String text) {
        showTooltipWithCallback(activity, text, null, null);
    }

    /**
     * True only when a fragment exists under the tag, getDialog() is non-null and its isShowing() is
     * true. A fragment that is present but not showing counts as not showing, and callers then
     * remove and replace it.
     */
    public static boolean isDialogShowing(AppCompatActivity activity, String tag) {
        // Whatever fragment is stored under the tag is cast to DialogFragment, so the tag has to
        // belong to a DialogFragment or the cast fails.
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing();
    }

    public static void showTooltipWithCallback(AppCompatActivity activity, String text, final Bundle bundle, final ActionCallback actionCallback) {
        // The tag is AlertDialogFragment.TAG. showTitledTooltipDialog uses "TooltipDialog"
        // instead, so the two can be on screen together, and dismissTooltip removes only the
        // latter.
        String tag = AlertDialogFragment.TAG;

        if (isDialogShowing(activity, tag)) {
            return;
        }

        // The caller's bundle is copied into a new one, so adding "Text" here never changes the
        // caller's object.
        Bundle dialogBundle = new Bundle();
        if (bundle != null) {
            dialogBundle.putAll(bundle);
        }
        dialogBundle.putString("Text", text);
        // The earlier fragment is removed synchronously before show() adds a new one under the
        // same tag, so a lookup by that tag does not find two fragments.
        removeFragment(activity, tag);

        final AlertDialogFragment dialogFragment = new AlertDialogFragment();
        dialogFragment.setArguments(dialogBundle);

        // The callback is handed to the fragment as its dismiss listener and is not run from here.
        dialogFragment.setDismissListener(actionCallback);
        dialogFragment.show(activity.getSupportFragmentManager(), tag);
    }

    private static void onConfirmClick(ConfirmDialogResultListener callback, Bundle bundle, android.content.DialogInterface dialog, int which) {
        // One handler serves both buttons. The positive button reports true, and the negative
        // button, or any other index, reports false, together with the same args bundle.
        callback.onConfirmDialogResult(bundle, which == AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * Gives the builder Yes/No buttons by default, or the texts under "labelButtonPositive" and
     * "labelButtonNegative" in args. It then shows the dialog, blocks cancelling, styles the
     * buttons and returns the shown dialog, so callers can still reach its buttons.
     */
    private static AlertDialog buildAndShowDialog(AlertDialog.Builder builder, final Bundle args, final ConfirmDialogResultListener listener) {
        final DialogInterface.OnClickListener onClick = (dialog, which) -> onConfirmClick(listener, args, dialog, which);

        String labelButtonPositive = args.getString("labelButtonPositive", builder.getContext().getString(R.string.yes));
        String labelButtonNegative = args.getString("labelButtonNegative", builder.getContext().getString(R.string.no));

        builder.setPositiveButton(labelButtonPositive, onClick);
        builder.setNegativeButton(labelButtonNegative, onClick);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // Because the dialog cannot be cancelled, every close goes through a button, and the
        // listener always gets exactly one true or false result.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        styleDialogButtons(alertDialog);
        return alertDialog;
    }

    public static void showTooltipWithListener(AppCompatActivity activity, String text, ActionCallback actionCallback) {
        showTooltipWithCallback(activity, text, null, actionCallback);
    }

    public static void showTextDialog(AppCompatActivity activity, String text, final Bundle bundle, final ConfirmDialogResultListener listener) {
        // The same ConfirmDialogFragment tag is shared with showTextOnlyDialog and
        // showBundleDialog, so only one of them can be visible at a time.
        String TAG = ConfirmDialogFragment.TAG;
        if (isDialogShowing(activity, TAG)) {
            return;
        }
        Bundle dialogBundle = new Bundle();

        if (bundle != null) {
            dialogBundle.putAll(bundle);
        }

        // A null text keeps any "Text" already in the bundle. showBundleDialog relies on this when
        // it passes null with a prepared bundle.
        if (text != null) {
            dialogBundle.putString("Text", text);
        }
        removeFragment(activity, TAG);
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        fragment.setArguments(dialogBundle);
        fragment.setListener(listener);
        fragment.show(activity.getSupportFragmentManager(), TAG);
    }

    public static void showDefaultConfirmDialog(AppCompatActivity activity) {
        // All arguments are null or false: no title, no text, no cancel button, and the commit is
        // deferred.
        showConfirmDialogFull(activity, null, null, false, false, null);
    }

    public static void showConfirmDialogWithText(AppCompatActivity activity, String title, String text, boolean cancelable, ActionCallback listener) {
        showConfirmDialogFull(activity, title, text, cancelable, false, listener);
    }

    public static void showConfirmDialogFull(AppCompatActivity activity, String title, String text,
                                             boolean cancelable, boolean showNow, ActionCallback listener) {

        // The ProgressDialog tag is shared with showDismissableConfirm and
        // dismissConfirmationDialog. A visible instance blocks a new one, and one that is present
        // but not showing is removed.
        final String TAG = ProgressDialog.TAG;
        if (isDialogShowing(activity, TAG)) {
            return;
        }
        removeAllFragments(activity, TAG);
        final ProgressDialog fragment = new ProgressDialog();

        Bundle bundle = new Bundle();
        // Title and Text are stored even when null, so the fragment finds both keys, possibly with
        // null values.
        bundle.putString("Title", title);
        bundle.putString("Text", text);
        bundle.putBoolean("SHOW_CANCEL_BUTTON", cancelable);
        fragment.setArguments(bundle);
        fragment.setListener(listener);
        // The fragment is added with a transaction rather than show() so the commit method can be
        // chosen. The AllowingStateLoss variants do not throw if the activity state is already
        // saved.
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG);
        // showNow only chooses commitNowAllowingStateLoss() over commitAllowingStateLoss() to end the
        // transaction; the arguments and tag are the same either way.
        if (showNow) {
            fragmentTransaction.commitNowAllowingStateLoss();
        } else {
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    public static void showDismissableConfirm(AppCompatActivity activity, boolean showNow) {
        // Same as the default confirm, except the caller decides whether the commit runs
        // immediately.
        showConfirmDialogFull(activity, null, null, false, showNow, null);
    }

    public static void removeFragment(AppCompatActivity activity, String TAG) {
        // Looks once by tag, so only the first fragment found is removed. A missing fragment is a
        // no-op.
        Fragment previousListDialog = activity.getSupportFragmentManager().findFragmentByTag(TAG);
        if (previousListDialog != null) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.remove(previousListDialog);
            // commitNow() runs the removal before this method returns, and it throws if the
            // activity state has already been saved.
            transaction.commitNow();
        }
    }

    private static void removeAllFragments(AppCompatActivity activity, String TAG) {
        Fragment previousListDialog;
        // The loop repeats until the lookup by tag comes back empty, so each pass has to take the
        // found fragment out before the next lookup. Each pass ends with commitNowAllowingStateLoss(), where
        // removeFragment ends with commitNow() and looks only once.
        while ((previousListDialog = activity.getSupportFragmentManager().findFragmentByTag(TAG)) != null) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.remove(previousListDialog);
            transaction.commitNowAllowingStateLoss();
        }
    }

    public static void dismissConfirmationDialog(AppCompatActivity activity) {
        // All fragments under the ProgressDialog tag are removed, not just one, and this works
        // even after the activity state is saved.
        removeAllFragments(activity, ProgressDialog.TAG);
    }

    public static void showTextOnlyDialog(AppCompatActivity activity, String text, final ConfirmDialogResultListener listener) {
        // A null bundle means showTextDialog starts from an empty bundle holding only the text.
        showTextDialog(activity, text, null, listener);
    }

    public static void showInputTextDialog(final Context context, final Bundle bundle, final ConfirmDialogResultListener listener) {
        // A null limit means no length filter.
        showInputTextDialogWithLimit(context, bundle, listener, null);
    }

    /**
     * The bundle must be non-null, because it is read without a check. It doubles as the result:
     * the watcher writes the current text into it under "Text", and buildAndShowDialog hands this
     * same bundle to the listener on either button.
     */
    public static void showInputTextDialogWithLimit(final Context context,
                                                    final Bundle bundle, final ConfirmDialogResultListener listener, Integer limit) {

        AlertDialog.Builder builder = new StyledAlertDialog.Builder(context, R.style.BasicAlertDialog);

        builder.setTitle(bundle.containsKey("Title") ? bundle.getString("Title") : context.getString(R.string.attention_with_mark));

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_input_text, null);

        builder.setView(view);

        // buildAndShowDialog may set labels from the bundle's label keys, but the lines below
        // replace them with OK and Cancel, so those keys have no visible effect here.
        final AlertDialog dialog = buildAndShowDialog(builder, bundle, listener);

        EditText editText = view.findViewById(R.id.inputText);
        // A limit of 20 allows at most 20 characters. A null, zero or negative limit adds no
        // filter at all.
        if (limit != null && limit > 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limit)});
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                bundle.putString("Text", s.toString());
                // The button follows the text on every edit: "a" enables OK, and clearing back to
                // "" disables it again.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(s.toString().length() > 0);
            }
        });
        if (bundle.containsKey("Hint")) {
            editText.setHint(bundle.getString("Hint"));
        }

        // Setting the text here, after the watcher is attached, runs the watcher, which writes the
        // same value back under "Text" in the bundle.
        if (bundle.containsKey("Text")) {
            editText.setText(bundle.getString("Text"));
        }

        // The buttons exist only after the dialog is shown, so their state and labels are set
        // after buildAndShowDialog returns.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(context.getString(R.string.DialogOK));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(context.getString(R.string.DialogCancel));
    }

    /**
     * The bundle checked here already holds the latest "Text" written by the URL field's watcher.
     */
    private static void onPositiveButtonClick(ConfirmDialogListener callback, Bundle bundle, DialogInterface dialog, View view) {
        // The result is reported and the dialog dismissed only when validateInput returns true. Otherwise the
        // dialog stays open with the entered text.
        if (callback.validateInput(bundle)) {
            callback.onConfirmDialogResult(bundle, true);
            dialog.dismiss();
        }
    }

    private static void onNegativeButtonClick(ConfirmDialogListener callback, Bundle bundle, DialogInterface dialog, View view) {
        // Cancel reports false and closes the dialog without calling validateInput.
        callback.onConfirmDialogResult(bundle, false);
        dialog.dismiss();
    }

    /**
     * Setting the button views' own click listeners replaces AlertDialog's dismiss-on-click
     * handling, which is why each handler calls dismiss() itself.
     */
    private static void bindDialogButtons(final ConfirmDialogListener callback, final Bundle bundle, DialogInterface dialogInterface) {
        AlertDialog dialog = (AlertDialog) dialogInterface;
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(view -> onPositiveButtonClick(callback, bundle, dialog, view));

        button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        button.setOnClickListener(view -> onNegativeButtonClick(callback, bundle, dialog, view));
    }

    /**
     * The bundle must be non-null. The URL typed in is written to it under "Text", and the
     * listener receives this bundle from the rebound buttons.
     */
    public static void showUrlInputDialog(final Context context, final Bundle bundle, final ConfirmDialogListener listener) {

        AlertDialog.Builder builder = new StyledAlertDialog.Builder(context, R.style.BasicAlertDialog);
        builder.setTitle(bundle.containsKey("Title") ? bundle.getString("Title") : context.getString(R.string.attention_with_mark));

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_input_url, null);

        builder.setView(view);

        // The null listeners only create the buttons. Their real handlers are attached on show.
        builder.setPositiveButton(R.string.yes, null);
        builder.setNegativeButton(R.string.no, null);

        final AlertDialog dialog = builder.create();
        // Buttons are bound on show so that a rejected input does not close the dialog
        dialog.setOnShowListener(dialogInterface -> bindDialogButtons(listener, bundle, dialogInterface));
        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        styleDialogButtons(dialog);

        EditText editText = view.findViewById(R.id.inputText);
        // The current host is filled in before the watcher is attached, so it neither writes
        // "Text" into the bundle nor runs the URL check. Together with the disable below, OK stays
        // off until the user edits the field.
        if (bundle.containsKey("CurrentHost")) {
            editText.setText(bundle.getString("CurrentHost"));
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                bundle.putString("Text", s.toString());
                // Example: "abc" that UrlUtils rejects leaves OK disabled and shows the warning. A
                // valid URL enables OK and hides the warning. An empty field disables OK and also
                // hides the warning.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(s.toString().length() > 0 && UrlUtils.isValidUrl(s.toString()));
                if (s.toString().length() > 0 && !UrlUtils.isValidUrl(s.toString())) {
                    ((TextView) view.findViewById(R.id.warning_text)).setText(R.string.DialogIncorectURL);
                    view.findViewById(R.id.warning_text).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.warning_text).setVisibility(View.GONE);
                }
            }
        });

        if (bundle.containsKey("Hint")) {
            editText.setHint(bundle.getString("Hint"));
        }

        // These run after show(), which is when the buttons can be reached.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(context.getString(R.string.DialogOK));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(context.getString(R.string.DialogCancel));
    }

    public static void showContractorDialog(AppCompatActivity activity, Bundle bundle, ContractorBottomFragment.ContractorActionListener listener) {
        // Unlike the helpers that check isDialogShowing, this bottom sheet and the others like it
        // always replace an instance under the same tag, even a visible one.
        final String TAG = ContractorBottomFragment.TAG;
        removeFragment(activity, TAG);

        final ContractorBottomFragment dialogFragment = new ContractorBottomFragment();
        dialogFragment.setListener(listener);
        dialogFragment.setArguments(bundle);
        dialogFragment.show(activity.getSupportFragmentManager(), TAG);
    }


    public static void showDictionaryDialog(final AppCompatActivity activity, final Bundle bundle, final DictionaryListener listener) {
        // This literal tag is used only here. The DictionaryListener is given to the form fragment
        // as its fields listener.
        String TAG = "DictionaryDialog";
        if (isDialogShowing(activity, TAG)) {
            return;
        }

        removeFragment(activity, TAG);
        final FieldsFormBottomFragment dialogFragment = new FieldsFormBottomFragment();
        dialogFragment.setArguments(bundle);
        dialogFragment.setFieldsListener(listener);
        dialogFragment.show(activity.getSupportFragmentManager(), TAG);
    }

    public static void pickFile(AppCompatActivity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any MIME type is accepted. CATEGORY_OPENABLE asks only for content that can be opened as
        // a stream, and EXTRA_LOCAL_ONLY asks for files on the device.
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

        // If no app can handle the intent, a toast asks the user to install a file manager.
        // Otherwise the result comes back to the activity's onActivityResult with request code
        // 115.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.titleChooseFile)), 115);
        } else {
            DialogUtils.showToast(activity, activity.getString(R.string.pleaseInstallFileManager));
        }
    }

    public static void showConfirmDialog(AppCompatActivity activity, final Bundle bundle, final ActionCallback listener) {
        // Shown under the FingerprintDialogFragment tag, and also reached from
        // showFingerprintErrorDialog. A visible instance blocks a new one, and every stale one is
        // removed first.
        final String TAG = FingerprintDialogFragment.TAG;
        if (isDialogShowing(activity, TAG)) {
            return;
        }

        removeAllFragments(activity, TAG);
        FingerprintDialogFragment dialogFragment = new FingerprintDialogFragment();
        dialogFragment.setArguments(bundle);
        dialogFragment.setListener(listener);
        // The fragment is added with a deferred commit that allows state loss, so the call does
        // not throw after the activity state is saved.
        activity.getSupportFragmentManager().beginTransaction().add(dialogFragment, TAG).commitAllowingStateLoss();
    }

    private static void onActionButtonClick(Dialog dialog, ActionCallback listener, Bundle bundle, View v) {
        // The dialog is dismissed before the callback runs, so a callback that opens another
        // dialog opens it after this one is gone.
        dialog.dismiss();
        if (listener != null) {
            listener.onAction(bundle);
        }
    }

    private static void onWarningPositiveClick(Dialog dialog, ConfirmDialogResultListener listener, Bundle bundle, View v) {
        // Both warning handlers dismiss first and then report true or false. A null listener just
        // closes the dialog.
        dialog.dismiss();
        if (listener != null) {
            listener.onConfirmDialogResult(bundle, true);
        }
    }

    private static void onWarningNegativeClick(Dialog dialog, ConfirmDialogResultListener listener, Bundle bundle, View v) {
        dialog.dismiss();
        if (listener != null) {
            listener.onConfirmDialogResult(bundle, false);
        }
    }

    public static void showActionDoneDialog(Context context, String title, String text, String buttonTitle, boolean isSuccess, ActionCallback listener, Bundle bundle) {
        // Builds a one-button result dialog from its own layout instead of the AlertDialog button
        // bar, so styleDialogButtons is not used here.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_action_done_layout, null);
        ImageView icon = view.findViewById(R.id.icon_info);
        // Starts with the error drawable and its theme key. isSuccess switches both to the done
        // icon, and ThemeUtils picks the themed drawable or this fallback.
        int defaultResource = R.drawable.ic_circle_error;
        int keyResource = R.string.key_operationErrorIcon;
        if (isSuccess) {
            keyResource = R.string.key_operationDoneIcon;
            defaultResource = R.drawable.ic_circle_check;
        }
        icon.setImageDrawable(ThemeUtils.loadDrawable(context, keyResource, defaultResource));

        TextView titleTextView = view.findViewById(R.id.title);
        titleTextView.setText(title);

        TextView textView = view.findViewById(R.id.messageText);
        textView.setText(text);

        TextView actionButton = view.findViewById(R.id.action_button);
        actionButton.setText(buttonTitle);

        AlertDialog.Builder builder = new StyledAlertDialog.Builder(context, R.style.BasicAlertDialog);
        builder.setView(view);
        // Not cancelable, so the action button is the only way to close the dialog and run the
        // listener.
        builder.setCancelable(false);

        // builder.show() creates and shows the dialog in one call. The click listener is attached
        // afterwards because it needs the returned dialog to dismiss it.
        Dialog dialog = builder.show();

        actionButton.setOnClickListener(v -> onActionButtonClick(dialog, listener, bundle, v));
    }

    public static void showActionWarningDialog(Context context,
                                               String title,
                                               String text,
                                               String actionButtonTitle,
                                               String secondActionButtonTitle,
                                               Collection<SimpleDictItem> details,
                                               ConfirmDialogResultListener listener,
                                               Bundle bundle) {
        // Two custom buttons report true and false through the listener. An optional list of
        // label/value rows is shown between the message and the buttons.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_action_warning_layout, null);

        TextView titleTextView = view.findViewById(R.id.title);
        titleTextView.setText(title);

        TextView messageTextView = view.findViewById(R.id.messageText);
        messageTextView.setText(text);

        ViewGroup detailsContainer = view.findViewById(R.id.details_container);

        TextView actionButton = view.findViewById(R.id.action_button);
        TextView secondActionButton = view.findViewById(R.id.optional_action_button);
        actionButton.setText(actionButtonTitle);
        secondActionButton.setText(secondActionButtonTitle);
        // A null collection hides the details container. An empty collection leaves it visible but
        // with no rows.
        if (details != null) {
            for (SimpleDictItem item : details) {
                View itemView = LayoutInflater.from(context).inflate(R.layout.label_value_view_layout, detailsContainer, false);
                TextView labelTextView = itemView.findViewById(R.id.label);
                TextView valueTextView = itemView.findViewById(R.id.value);
                // Each row shows the item's code as its label and the item's title as its value.
                labelTextView.setText(item.getCode());
                valueTextView.setText(item.getTitle());
                detailsContainer.addView(itemView);
            }
        } else {
            detailsContainer.setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new StyledAlertDialog.Builder(context, R.style.BasicAlertDialog);
        builder.setView(view);
        builder.setCancelable(false);

        Dialog dialog = builder.show();

        actionButton.setOnClickListener(v -> onWarningPositiveClick(dialog, listener, bundle, v));
        secondActionButton.setOnClickListener(v -> onWarningNegativeClick(dialog, listener, bundle, v));
    }

    public static void showFingerprintErrorDialog(AppCompatActivity activity, String errorText, ActionCallback listener) {
        // Builds the arguments for the fingerprint fragment: title, error text, an OK button title
        // and HIDE_ICON set to true. It then goes through showConfirmDialog, with that method's
        // guard and tag.
        String title = activity.getString(R.string.pc_fingerprint_error_title);
        String buttonTitle = activity.getString(R.string.DialogOK);
        Bundle args = new Bundle();
        args.putString("Title", title);
        args.putString("Text", errorText);
        args.putString("BUTTON_TITLE", buttonTitle);
        args.putBoolean("HIDE_ICON", true);
        showConfirmDialog(activity, args, listener);
    }

    public static void showFingerprintErrorDefault(AppCompatActivity activity, ActionCallback listener) {
        // Same as showFingerprintErrorDialog, using the default fingerprint error text.
        showFingerprintErrorDialog(activity, activity.getString(R.string.pc_fingerprint_error_text), listener);
    }

    public static void showHardControlsWarning(Context context, String mode, ActionCallback listener) {
        // Both colours come from theme keys, with colour resources as fallbacks.
        int titleColor = ThemeUtils.resolveThemeColor(context, R.string.key_dialogTitleTextColor, R.color.dialog_title_text_color);
        int messageColor = ThemeUtils.resolveThemeColor(context, R.string.key_dialogMessageTextColor, R.color.dialog_message_text_color);

        String title = context.getString(R.string.hard_controls_warn_message);
        // Example: a title "ABC" and a mode "xy" make "ABC\nxy", six characters long. The title
        // span covers 0 to 3 and the mode span covers 4 to 6, which leaves the newline uncoloured.
        String message = title + "\n" + mode;

        SpannableString spannableString = new SpannableString(message);

        ForegroundColorSpan titleSpan = new ForegroundColorSpan(titleColor);
        spannableString.setSpan(titleSpan, 0, title.length(), 0);

        ForegroundColorSpan messageSpan = new ForegroundColorSpan(messageColor);
        // The mode span is measured back from the end, so it still covers exactly the mode text
        // for any length of title.
        spannableString.setSpan(messageSpan, spannableString.length() - mode.length(), spannableString.length(), 0);

        // The coloured text goes into the plain alert dialog, whose OK button runs the listener
        // with a null bundle.
        DialogUtils.showAlertDialog(context, spannableString, null, listener);
    }

    public static void showPasswordCheckDialog(AppCompatActivity activity, Bundle bundle, ConfirmDialogResultListener listener) {
        // This literal tag is shared with no other helper here. Every stale instance is removed,
        // and the commit is allowed after the state is saved.
        String TAG = "PCKeyPasswordDialog";
        if (isDialogShowing(activity, TAG)) {
            return;
        }
        removeAllFragments(activity, TAG);
        PasswordCheckDialog passwordCheckDialog = new PasswordCheckDialog();
        passwordCheckDialog.setArguments(bundle);
        passwordCheckDialog.setListener(listener);
        activity.getSupportFragmentManager().beginTransaction().add(passwordCheckDialog, TAG).commitAllowingStateLoss();
    }

    public static void showPcOnlineConfirmFailedDialog(AppCompatActivity activity, Bundle bundle, ActionCallback listener) {
        // A visible instance blocks a new one. A stale instance is removed with a single
        // removeFragment.
        String TAG = "PCOnlineConfirmFailedDialog";
        if (isDialogShowing(activity, TAG)) {
            return;
        }
        removeFragment(activity, TAG);
        ConfirmFailedDialog dialog = new ConfirmFailedDialog();
        dialog.setArguments(bundle);
        dialog.setListener(listener);
        dialog.show(activity.getSupportFragmentManager(), TAG);
    }

    public static void showPcWaitingDialog(AppCompatActivity activity, Bundle bundle, ActionCallback listener) {
        // There is no visibility check, so a new call always replaces the current waiting dialog.
        // dismissWaitingDialog removes it by the same literal tag.
        String TAG = "PCWaitingDialog";
        removeFragment(activity, TAG);
        AlertMessageDialog dialog = new AlertMessageDialog();
        dialog.setArguments(bundle);
        dialog.setListener(listener);
        dialog.show(activity.getSupportFragmentManager(), TAG);
    }

    public static void showPreviewDialog(AppCompatActivity activity, Bundle bundle, ActionClickListener listener) {
        String TAG = PreviewBottomFragment.TAG;
        removeFragment(activity, TAG);

        final PreviewBottomFragment dialogFragment = new PreviewBottomFragment();
        dialogFragment.setArguments(bundle);
        dialogFragment.setPreview(listener);
        dialogFragment.show(activity.getSupportFragmentManager(), TAG);
    }

    public static void showPushListDialog(AppCompatActivity activity, PushListFragment.PushActionListener listener) {
        // This sheet gets no arguments, only a listener.
        String TAG = PushListFragment.TAG;
        removeFragment(activity, TAG);

        final PushListFragment dialogFragment = new PushListFragment();
        dialogFragment.setListener(listener);
        dialogFragment.show(activity.getSupportFragmentManager(), TAG);
    }

    public static void showSbpOperationDialog(AppCompatActivity activity, Bundle bundle, SbpOperationBottomFragment.OperationActionListener listener) {
        String TAG = SbpOperationBottomFragment.TAG;
        removeFragment(activity, TAG);

        final SbpOperationBottomFragment dialogFragment = new SbpOperationBottomFragment();
        dialogFragment.setListener(listener);
        dialogFragment.setArguments(bundle);
        // The sheet is set to the EXPANDED height mode. showStatementDocDialog does the same.
        dialogFragment.setHeightMode(BaseBottomSheetFragment.HeightMode.EXPANDED);
        dialogFragment.show(activity.getSupportFragmentManager(), TAG);
    }

    public static void showSbpPaymentInfoDialog(AppCompatActivity activity, Bundle bundle) {
        String TAG = SbpOperationPaymentInfoBottomFragment.TAG;
        removeFragment(activity, TAG);

        final SbpOperationPaymentInfoBottomFragment dialogFragment = new SbpOperationPaymentInfoBottomFragment();
        dialogFragment.setArguments(bundle);
        dialogFragment.show(activity.getSupportFragmentManager(), TAG);
    }

    public static void showSbpSalePointDialog(AppCompatActivity activity, Bundle bundle, SbpSalePointBottomFragment.SalePointListener listener) {
        String TAG = SbpSalePointBottomFragment.TAG;
        removeFragment(activity, TAG);

        final SbpSalePointBottomFragment dialogFragment = new SbpSalePointBottomFragment();
        dialogFragment.setListener(listener);
        dialogFragment.setArguments(bundle);
        dialogFragment.show(activity.getSupportFragmentManager(), TAG);
    }


    /**
     * The bundle must be non-null. Its "ServerControls" text fills the view, and its label keys
     * name the Yes and No buttons. The listener gets this bundle together with the button result.
     */
    public static void showServerControlsDialog(final Context context, final Bundle bundle, final ConfirmDialogResultListener listener) {

        AlertDialog.Builder builder = new StyledAlertDialog.Builder(context, R.style.BasicAlertDialog);

        builder.setTitle(R.string.attention_with_mark);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_server_controls, null);

        TextView textView = view.findViewById(R.id.controlsText);
        textView.setText(bundle.getString("ServerControls"));

        builder.setView(view);

        buildAndShowDialog(builder, bundle, listener);
    }

    public static void showStatementDocDialog(AppCompatActivity activity, Bundle bundle, StatementDocBottomFragment.StatementDocListener listener) {
        String TAG = StatementDocBottomFragment.TAG;
        removeFragment(activity, TAG);

        final StatementDocBottomFragment dialogFragment = new StatementDocBottomFragment();
        dialogFragment.setListener(listener);
        dialogFragment.setArguments(bundle);
        dialogFragment.setHeightMode(BaseBottomSheetFragment.HeightMode.EXPANDED);
        dialogFragment.show(activity.getSupportFragmentManager(), TAG);
    }

    public static void showTemplateDialog(AppCompatActivity activity, Bundle bundle, TemplateBottomFragment.TemplateActionListener listener) {
        String TAG = TemplateBottomFragment.TAG;
        removeFragment(activity, TAG);

        final TemplateBottomFragment dialogFragment = new TemplateBottomFragment();
        dialogFragment.setArguments(bundle);
        dialogFragment.setListener(listener);
        dialogFragment.show(activity.getSupportFragmentManager(), TAG);
    }

    public static void showSignTypesDialog(AppCompatActivity activity,
                                           List<CryptoKeyInfo> signTypes,
                                           String title,
                                           ListBottomSheet.ItemSelectionListener<CryptoKeyInfo> listener) {
        // A visible list blocks a new one.
        String TAG = "SignTypesListDialog";
        if (isDialogShowing(activity, TAG)) {
            return;
        }

        removeFragment(activity, TAG);
        ListBottomSheet<CryptoKeyInfo> fragment = new ListBottomSheet<>();
        // When the title is null, no arguments are set at all, rather than an empty bundle.
        if (title != null) {
            Bundle bundle = new Bundle();
            bundle.putString("Title", title);
            fragment.setArguments(bundle);
        }
        fragment.setItems(signTypes);
        fragment.setListener(listener);
        fragment.show(activity.getSupportFragmentManager(), TAG);
    }


    public static void showSnackbar(AppCompatActivity activity, String text) {
        // The activity's layout must contain a view with id activityRoot, which anchors the
        // snackbar.
        Snackbar snackbar = Snackbar
                .make(activity.findViewById(R.id.activityRoot), text, Snackbar.LENGTH_LONG);

        // The snackbar view's layout params are cast to MarginLayoutParams, then margins from the
        // standard paddings are applied on all four sides.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) snackbar.getView().getLayoutParams();
        int horizontalMargin = activity.getResources().getDimensionPixelSize(R.dimen.standard_horizontal_padding);
        int verticalMargin = activity.getResources().getDimensionPixelSize(R.dimen.standard_vertical_padding);
        params.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        snackbar.getView().setLayoutParams(params);

        snackbar.getView().setBackground(activity.getDrawable(R.drawable.rounded_top_bg));
        TextView txtv = snackbar.getView().findViewById(R.id.snackbar_text);
        txtv.setTextColor(ThemeUtils.resolveThemeColor(activity, R.string.key_inputTextColor, R.color.input_text_color));
        // Allows up to five lines, so long messages wrap instead of being cut short.
        txtv.setMaxLines(5);
        snackbar.show();
    }

    /**
     * Makes the AlertDialog buttons span the row: two buttons share it half and half, and a single
     * button fills it, centred. It must run after show(), once the buttons exist.
     */
    public static void styleDialogButtons(AlertDialog dialog) {

        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        // The positive button is preferred as the reference to the button bar, with the negative
        // one used when there is no positive button.
        Button baseButton = positiveButton != null ? positiveButton : negativeButton;

        // Hide the spacer between the buttons so they can share the row
        View spaceView = ((ViewGroup) baseButton.getParent()).getChildAt(1);
        if (spaceView instanceof Space) {
            spaceView.setVisibility(View.GONE);
        }

        if (positiveButton != null && negativeButton != null) {
            LinearLayout.LayoutParams positiveParams = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
            LinearLayout.LayoutParams negativeParams = (LinearLayout.LayoutParams) negativeButton.getLayoutParams();
            // Equal weights of 0.5 give each button half of the row's spare width.
            positiveParams.weight = 0.5f;
            negativeParams.weight = 0.5f;
        } else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) baseButton.getLayoutParams();
            // A single button gets weight 1, so it takes the whole spare width, and its gravity is
            // centred.
            params.gravity = Gravity.CENTER;
            params.weight = 1;
            baseButton.setLayoutParams(params);
        }
    }

    public static void dismissWaitingDialog(AppCompatActivity activity) {
        // Uses the same literal tag as showPcWaitingDialog.
        DialogUtils.removeFragment(activity, "PCWaitingDialog");
    }

    public static void showBundleDialog(AppCompatActivity activity, Bundle bundle, ConfirmDialogResultListener listener) {
        // Passing null text keeps any "Text" the caller put in the bundle.
        DialogUtils.showTextDialog(activity, null, bundle, listener);
    }

    public static void dismissTooltip(AppCompatActivity activity) {
        // Removes only the "TooltipDialog" fragment from showTitledTooltipDialog, not the one
        // shown under AlertDialogFragment.TAG.
        removeFragment(activity, "TooltipDialog");
    }

    public static void showTitledTooltipDialog(AppCompatActivity activity, String title, String text) {
        // A visible tooltip blocks a new one. This variant sets no dismiss listener.
        final String TAG = "TooltipDialog";
        if (DialogUtils.isDialogShowing(activity, TAG)) {
            return;
        }

        DialogUtils.removeFragment(activity, TAG);

        final Bundle arguments = new Bundle();
        arguments.putString("Title", title);
        arguments.putString("Text", text);

        final AlertDialogFragment dialogFragment = new AlertDialogFragment();
        dialogFragment.setArguments(arguments);

        dialogFragment.show(activity.getSupportFragmentManager(), TAG);
    }

    public static void showGoodsDialog(AppCompatActivity activity, Bundle bundle, GoodsBottomFragment.GoodsActionListener listener) {
        // There is no visibility check. Any instance under the tag is replaced.
        final String TAG = GoodsBottomFragment.TAG;
        removeFragment(activity, TAG);

        final GoodsBottomFragment dialogFragment = new GoodsBottomFragment();
        dialogFragment.setListener(listener);
        dialogFragment.setArguments(bundle);

        dialogFragment.show(activity.getSupportFragmentManager(), TAG);
    }

    /**
     * Shows one amount field inside an AlertDialog. The requisite is an exclusive upper limit for
     * OK, and a null requisite means no limit. The bundle must be non-null, and it receives the
     * entered text under "Text" for the listener.
     */
    public static void showAmountDialog(final Context context, final Bundle bundle, final ConfirmDialogResultListener listener, Double requisite) {
        AlertDialog.Builder builder = new StyledAlertDialog.Builder(context, R.style.BasicAlertDialog);

        builder.setTitle(bundle.getString("Title"));

        // These labels are read here and applied after show(), because the buttons do not exist
        // before then.
        String positiveButtonTitle = bundle.getString("labelButtonPositive", context.getString(R.string.DialogOK));
        String negativeButtonTitle = bundle.getString("labelButtonNegative", context.getString(R.string.DialogCancel));

        WidgetField field = new WidgetField();
        field.setName("AmountField");
        field.setValueType(FieldType.AMOUNT);
        field.setType(WidgetField.WidgetType.EDIT_TEXT);
        field.setEditable(true);
        field.setEnabled(true);
        field.setVisible(true);
        field.setChangeHandler("no_matter_because_not_used");

        if (bundle.containsKey("FieldName")) {
            field.setLabel(bundle.getString("FieldName"));
        }

        if (bundle.containsKey("Text")) {
            field.setText(bundle.getString("Text"));
        }

        if (bundle.containsKey("CURRENCY_CODE")) {
            field.setCurrency(bundle.getString("CURRENCY_CODE"));
        }

        // The listener keeps a reference to the caller's bundle, so field edits land in the same
        // bundle the dialog result is reported with.
        AmountFieldListener amountListener = new AmountFieldListener(bundle);
        View amountView = FieldUtils.createFieldView(context, field, amountListener, null);
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.addView(amountView);
        TypedValue tv = new TypedValue();
        Theme theme = context.getTheme();
        // Padding is applied only if the theme defines dialogPreferredPadding. Otherwise the field
        // sits with no frame padding.
        if (theme.resolveAttribute(android.R.attr.dialogPreferredPadding, tv, true)) {
            int padding = TypedValue.complexToDimensionPixelOffset(tv.data, context.getResources().getDisplayMetrics());
            int paddingLeft = padding;
            int paddingRight = padding;
            // Compensate for the inner padding of the field so it lines up with the dialog content
            if (amountView instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) amountView;
                if (viewGroup.getChildCount() > 0) {
                    View firstItem = viewGroup.getChildAt(0);
                    // Example: a preferred padding of 24px and a first child with 8px left padding
                    // give a frame left padding of 16px, so the visible content lines up at 24px.
                    paddingLeft = padding - firstItem.getPaddingLeft();
                    paddingRight = padding - firstItem.getPaddingRight();
                }
            }
            frameLayout.setPadding(paddingLeft, padding, paddingRight, padding);
        }

        builder.setView(frameLayout);

        // The buttons take their listener from buildAndShowDialog. From here on the amount
        // listener only enables or disables OK.
        final AlertDialog amountAlertDialog = buildAndShowDialog(builder, bundle, listener);

        // The dialog and limit are set after show(). Until then, onChange only records the text in
        // the bundle.
        amountListener.setDialog(amountAlertDialog);
        amountListener.setAmount(requisite);
        // OK starts disabled and is enabled by the next change in the field.
        amountAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        amountAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(positiveButtonTitle);
        amountAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(negativeButtonTitle);
    }

    /**
     * Connects the amount field to the dialog. Only onChange does anything: it stores the text and
     * decides whether OK is enabled. The other FieldsListener callbacks are empty.
     */
    private static class AmountFieldListener implements FieldsListener {

        /**
         * Stays null until setDialog. While it is null, edits still reach the bundle, but no
         * button is touched.
         */
        private AlertDialog dialog;
        /**
         * This is the exclusive upper limit. Null means any non-empty value enables OK.
         */
        private Double amount;

        private final Bundle bundle;

        private AmountFieldListener(Bundle bundle) {
            this.bundle = bundle;
        }

        public void setDialog(AlertDialog dialog) {
            this.dialog = dialog;
        }

        public void setAmount(Double amount) {
            this.amount = amount;
        }

        @Override
        public void onChange(View view) {
            // The view is cast to BaseFieldView, so this listener must only be attached to field
            // views of that type.
            String value = ((BaseFieldView) view).getFormField().getText();
            bundle.putString("Text", value);
            if (dialog != null) {
                // Text that cannot be parsed counts as 0.0. Example: with a limit of 100.0, a
                // value that parses to 99.5 enables OK, and one that parses to 100 or 150 disables
                // it.
                double d = ValueParser.parseLocaleDouble(value, 0.0);
                // Enabled only for a non-empty value below the limit, when a limit is set
                boolean enabled = !TextUtils.isEmpty(value) && (amount == null || Double.compare(amount, d) > 0);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(enabled);
            }
        }

        /**
         * The other callbacks are left empty because a lone amount field has no clicks, date
         * pickers or dictionaries to handle.
         */
        @Override
        public void onClick(View v) {
        }

        @Override
        public void onCallDatePicker(View view) {

        }

        @Override
        public void onSelectDate(Bundle args) {
        }

        @Override
        public void onCallDictionary(View v) {

        }
    }
}
