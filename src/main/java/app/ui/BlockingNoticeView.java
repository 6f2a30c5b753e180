/*
 * Shows a notice that fills the given container and offers actions, chosen by an integer type.
 * showNotice stores the type, rebuilds the container from the layout, then fills in the icon,
 * message and buttons. createClickListener reads the same stored type to pick the main button's
 * action. Letters and news are opened straight from the context; device binding and control
 * questions are started through the fragment for a result; the skip button reports back to the
 * fragment.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.ManageDevicesActivity;
import com.valritix.mbcphone.fragments.MainPageFragment;
import com.valritix.mbcphone.screen.settings.mydevices.MyDevicesFragment;
import com.valritix.mbcphone.siab.R;

import core.AppInfo;
import app.util.ThemeUtils;

public class BlockingNoticeView {
  private MainPageFragment fragment;
  private ViewGroup container;

  private ImageView iconView;
  private TextView messageView;
  private Button actionButton;
  private Button optionalActionButton;
  /**
   * Set by showNotice before the views are built; both updateContent and createClickListener
   * branch on it, so they must see the same value.
   */
  private int noticeType;

  public BlockingNoticeView(MainPageFragment fragment, ViewGroup container) {
    this.fragment = fragment;
    this.container = container;
  }

  private void inflateViews() {
    // Clears anything left from an earlier call, so calling showNotice again replaces the notice
    // instead of stacking a second copy.
    container.removeAllViews();

    LayoutInflater inflater = LayoutInflater.from(container.getContext());
    // Inflated with attachToRoot false so it gets the container's layout params but is added
    // explicitly on the next line.
    View rootView = inflater.inflate(R.layout.blocking_notice_layout, container, false);
    container.addView(rootView);

    TextView titleText = rootView.findViewById(R.id.title);

    iconView = rootView.findViewById(R.id.icon_warning);
    messageView = rootView.findViewById(R.id.warning_text);
    actionButton = rootView.findViewById(R.id.action_button);
    optionalActionButton = rootView.findViewById(R.id.optional_action_button);
  }

  private void updateContent() {
    final Context context = container.getContext();

    // These defaults belong to the default branch: the skip button is visible and the action reads
    // as adding a device; types 1 to 3 override them.
    int optionalButtonVisibility = View.VISIBLE;

    String message = null;
    Drawable icon = null;
    int actionButtonText = R.string.label_add_device;
    switch (noticeType) {
      case 1:
        message = context.getString(R.string.must_read_letters);
        icon = ThemeUtils.loadDrawable(context, R.string.key_mustReadLettersIcon, R.drawable.ic_obligatory_letters);
        actionButtonText = R.string.go_to_letters;
        optionalButtonVisibility = View.GONE;
        break;
      case 2:
        message = context.getString(R.string.must_read_news);
        icon = ThemeUtils.loadDrawable(context, R.string.key_mustReadNewsIcon, R.drawable.ic_obligatory_news);
        actionButtonText = R.string.go_to_news;
        optionalButtonVisibility = View.GONE;
        break;
      case 3:
        message = context.getString(R.string.LockedDevice);
        icon = ThemeUtils.loadDrawable(context, R.string.key_needBindDeviceIcon, R.drawable.ic_need_bind_device);
        optionalButtonVisibility = View.GONE;
        break;
      // Type 4 and every value other than 1, 2, 3 and 5 land here. For example, 4 shows the
      // bind-device message with the add-device label and a visible skip button wired to
      // skipDeviceBinding. Sitting above case 5 changes nothing, since labels are matched first
      // and this branch ends with break.
      default:
        message = context.getString(R.string.BindDevice, context.getString(R.string.app_name));
        icon = ThemeUtils.loadDrawable(context, R.string.key_needBindDeviceIcon, R.drawable.ic_need_bind_device);
        optionalActionButton.setOnClickListener(v -> skipDeviceBinding(v));
        optionalActionButton.setText(R.string.label_skip);
        break;
      case 5:
        message = context.getString(R.string.label_set_control_question);
        icon = ThemeUtils.loadDrawable(context, R.string.key_unbindDeviceIcon, R.drawable.ic_unbind_device);
        actionButtonText = R.string.label_add_control_question;
        optionalActionButton.setOnClickListener(v -> skipControlQuestion(v));
        optionalActionButton.setText(R.string.label_skip);
        break;
    }
    iconView.setImageDrawable(icon);
    messageView.setText(message);
    actionButton.setText(actionButtonText);
    // For types outside 1 to 5, createClickListener returns null, so the button gets no action.
    actionButton.setOnClickListener(createClickListener());
    optionalActionButton.setVisibility(optionalButtonVisibility);
  }

  private View.OnClickListener createClickListener() {
    final Context context = container.getContext();

    // Types 3 and 4 share the binding action. The context is read once here and captured by each
    // lambda.
    switch (noticeType){
      case 1:
        return (View v) ->  { openFreeDocuments(context, v);};
      case 2:
        return (View v) ->  {openNews(context, v);};
      case 3:
      case 4:
        return (View v) ->  {openDeviceBinding(context, v);};
      case 5:
        return (View v) ->  {openControlQuestions(context, v);};
    }
    return null;
  }

  private static void openFreeDocuments(Context context, View v) {
    Intent intent = new Intent(context, BaseUnrecoverableActivity.class);
    intent.putExtra("TARGET_FRAGMENT", BaseUnrecoverableActivity.TargetFragment.FREE_DOCUMENTS);
    context.startActivity(intent);
  }

  private static void openNews(Context context, View v) {
    Intent intent = new Intent(context, BaseUnrecoverableActivity.class);
    intent.putExtra("ObligatoryOnly", true);
    intent.putExtra("TARGET_FRAGMENT", BaseUnrecoverableActivity.TargetFragment.NEWS);
    context.startActivity(intent);
  }

  /**
   * The fragment's arguments are copied first, so the BindActionType and DeviceId extras written
   * after them overwrite any keys with the same names.
   */
  private void openDeviceBinding(Context context, View v) {
    Intent intent = new Intent();
    intent.setClass(context, ManageDevicesActivity.class);
    if (fragment.getArguments() != null) {
      intent.putExtras(fragment.getArguments());
    }
    intent.putExtra("BindActionType", 0);
    intent.putExtra("DeviceId", AppInfo.getDeviceId(context));
    // Started through the fragment rather than the context, so the result is delivered to the
    // fragment under the bind-device request code.
    fragment.startActivityForResult(intent, MyDevicesFragment.BIND_DEVICE_REQUEST_CODE);
  }

  private void openControlQuestions(Context context, View v) {
    Intent intent = new Intent(context, BaseUnrecoverableActivity.class);
    intent.putExtra("TARGET_FRAGMENT", BaseUnrecoverableActivity.TargetFragment.CONTROL_QUESTIONS);
    // Also started through the fragment, here with request code 135.
    fragment.startActivityForResult(intent, 135);
  }

  private void skipControlQuestion(View v) {
    fragment.onRecoverySkipped();
  }

  private void skipDeviceBinding(View v) {
    fragment.onBindingRejected();
  }

  /**
   * The order matters because updateContent uses the view fields that inflateViews assigns.
   */
  public void showNotice(int noticeType) {
    this.noticeType = noticeType;
    inflateViews();
    updateContent();
  }
}
