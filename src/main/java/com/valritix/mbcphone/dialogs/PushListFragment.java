/*
 * Lists the push manager's active messages as cards inside a dialog that cannot be cancelled. Each
 * card may show an action button, a close button or both, depending on the message. A press
 * disables that button, forwards the message to the PushActionListener, redraws the list and
 * dismisses the dialog once no messages remain. The same redraw-or-dismiss runs when a local
 * "PushListChanged" broadcast arrives while the fragment is resumed. The adapter holds the List it
 * received in setupView and is never given another, so each redraw shows what that list contains
 * at that moment.
 */
package com.valritix.mbcphone.dialogs;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.push.PushMessage;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.styled.StyledAlertDialog;

import java.util.List;

import app.util.PushMessageUi;

/**
 * Диалог списка push.
 */
public class PushListFragment extends DialogFragment {

    public static final String TAG = PushListFragment.class.getCanonicalName() + "_TAG";

    /**
     * May be null; both click handlers check it before forwarding.
     */
    private PushActionListener listener;

    private View dialogView;
    private AlertDialog dialog;

    private PushListRVAdapter pushAdapter;

    private void setupView() {
        // Inflated without a parent because the view is handed to the dialog builder in onCreateDialog.
        dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_push_list, null);

        // The only place the adapter receives its messages.
        pushAdapter = new PushListRVAdapter();
        pushAdapter.setMessages(MBSClient.getInstance().getPushManager().getActiveMessages());

        RecyclerView recyclerView = dialogView.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        DividerItemDecoration dividerItemDecoration =
            new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        // Replaces the default divider drawable with the push-list divider.
        dividerItemDecoration.setDrawable(androidx.core.content.ContextCompat.getDrawable(getActivity(), R.drawable.push_list_divider));

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(pushAdapter);
        pushAdapter.notifyDataSetChanged();
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        setupView();

        AlertDialog.Builder dialogBuilder =
            new StyledAlertDialog.Builder(getContext(),
                R.style.BasicAlertDialog_PushListDialogTheme);

        dialogBuilder.setView(dialogView);

        dialog = dialogBuilder.create();
        // Together with setCancelable(false) below, this leaves no way to close the dialog except
        // the list emptying.
        dialog.setCanceledOnTouchOutside(false);

        setCancelable(false);

        return dialog;
    }

    /**
     * Notifies the adapter first, then reads the count from the same list. For example, closing
     * the last of one message gives a count of 0 and dismisses the dialog; a null list also counts
     * as 0.
     */
    private void refreshOrDismiss() {
        pushAdapter.notifyDataSetChanged();
        if (pushAdapter.getItemCount() == 0) {
            dialog.dismiss();
        }
    }

    /**
     * Listens for the "PushListChanged" action. It is registered in onResume and unregistered in onPause, so
     * senders must use the same action string.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            refreshOrDismiss();
        }
    };
    /**
     * Disabling the button stops repeat taps on this card until the next bind, where
     * onBindViewHolder enables it again.
     */
    private void onActionClicked(PushMessage push, final View actionButton) {
        actionButton.setEnabled(false);

        if (listener != null) {
            listener.onPushAction(push);
        }
        refreshOrDismiss();
    }

    private void onCloseClicked(PushMessage push, final View closeButton) {
        closeButton.setEnabled(false);

        if (listener != null) {
            listener.onPushDismissed(push);
        }
        refreshOrDismiss();
    }

    public void setListener(final PushActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same receiver instance as unregistered in onPause. Registering a different instance would
        // leave this one active.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity())
                           .registerReceiver(updateReceiver, new IntentFilter("PushListChanged"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the instance registered in onResume, so broadcasts arriving while paused are
        // not received.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
    }

    /**
     * Интерфейс для обработки нажатий
     */
    public interface PushActionListener {
        void onPushAction(PushMessage push);
        void onPushDismissed(PushMessage push);
    }

    /**
     * Inner, non-static class, so its click lambdas can call the fragment's handlers.
     */
    class PushListRVAdapter extends RecyclerView.Adapter<PushListRVAdapter.PushViewHolder> {
        private List<PushMessage> messages;

        @Override
        public PushViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.push_message_card, parent, false);

            return new PushViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final PushViewHolder holder, final int position) {

            PushMessage message = messages.get(position);

            PushMessage.AuthFlowStep actionType = PushMessageUi.resolveActionType(holder.itemView.getContext(), message);
            // Shows the message text when the message is INFO, unread, complete or waiting for
            // authentication; otherwise it shows the error text instead.
            boolean isNotification = (message.getType() == PushMessage.MessageType.INFO)
                || !message.isRead()
                || message.isComplete()
                || message.getState() == PushMessage.DeliveryState.AUTH_REQUIRED;
            boolean hasButton = actionType != null;
            // Each button's visibility is decided on its own; the divider appears only when both
            // are shown.
            boolean canClose = PushMessageUi.isOtherThanAuthCode(message);

            holder.pushTitle.setText(message.getExtras().getString("subject"));
            holder.pushText.setText(PushMessageUi.getMessageText(message));
            holder.pushTime.setText(PushMessageUi.formatTime(message.getTimestamp()));
            holder.pushError.setText(PushMessageUi.getErrorText(message));

            holder.pushText.setVisibility(isNotification ? View.VISIBLE : View.GONE);
            holder.pushError.setVisibility(isNotification ? View.GONE : View.VISIBLE);

            holder.pushActionButton.setText(PushMessageUi.getActionLabel(actionType));
            // Each bind sets a new lambda holding this position's message, so a recycled holder
            // never acts on a message it showed before.
            holder.pushActionButton.setOnClickListener(v -> onActionClicked(message, v));
            holder.pushActionButton.setEnabled(true);
            holder.pushActionButton.setVisibility(hasButton ? View.VISIBLE : View.GONE);

            // With both buttons visible, the action button gets weight w and the close button 1 −
            // w; for example, w = 0.6 gives 0.6 and 0.4. If only one button is visible, it gets
            // weight 1.
            float weight = hasButton ? PushMessageUi.getActionWeight(actionType) : 0;
            ((LinearLayout.LayoutParams)holder.pushActionButton.getLayoutParams()).weight =
                canClose && hasButton ? weight : 1;

            holder.closeButton.setText(PushMessageUi.getCloseButtonLabel(holder.itemView.getContext(), message));
            holder.closeButton.setOnClickListener(v -> onCloseClicked(message, v));
            holder.closeButton.setEnabled(true);
            holder.closeButton.setVisibility(canClose ? View.VISIBLE : View.GONE);
            ((LinearLayout.LayoutParams)holder.closeButton.getLayoutParams()).weight =
                canClose && hasButton ? 1 - weight : 1;
            holder.buttonsDivider.setVisibility(canClose && hasButton ? View.VISIBLE : View.GONE);

            // The progress overlay is shown only while PushMessageUi reports the message as
            // pending.
            holder.progressLayout.setVisibility(PushMessageUi.isPending(message) ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount() {
            // Without messages the list shows no rows, and refreshOrDismiss treats that as empty.
            return messages == null ?
                0 :
                messages.size();
        }

        public void setMessages(final List<PushMessage> messages) {
            this.messages = messages;
        }

        class PushViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.push_title)
            TextView pushTitle;

            @BindView(R.id.push_time)
            TextView pushTime;

            @BindView(R.id.push_text)
            TextView pushText;

            @BindView(R.id.push_error)
            TextView pushError;

            @BindView(R.id.push_action_button)
            Button pushActionButton;

            @BindView(R.id.close_button)
            Button closeButton;

            @BindView(R.id.buttons_divider)
            View buttonsDivider;

            @BindView(R.id.progress_layout)
            View progressLayout;

            public PushViewHolder(final View itemView) {
                super(itemView);
                ButterKnife.bind(this,
                        itemView);
            }
        }
    }
}
