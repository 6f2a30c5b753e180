/*
 * Lets the user check one host from a list passed in the arguments, delete a host by swiping it
 * left, or ask to edit it by swiping right. The list and the checked host are fields shared by the
 * adapter, the tap handler and the swipe callback, and both are restored after recreation from the
 * instance state. Either button, and a right swipe through a simulated OK click, reports the
 * current list, checked host and last action ID to the result listener, along with a flag that is
 * true only for OK.
 */
package com.valritix.mbcphone.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import listeners.ConfirmDialogResultListener;
import app.ui2.RecyclerTapListener;
import app.util.DialogUtils;
import app.util.ThemeUtils;
import app.util.UrlUtils;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.styled.StyledAlertDialog;

import java.util.ArrayList;

public class SelectServerDialog extends DialogFragment {

    private View dialogView;
    private AlertDialog dialog;
    private HostsAdapter hostsAdapter;
    private ConfirmDialogResultListener resultListener;

    private String currentHost;
    /**
     * Backs the adapter directly: swipes remove entries from it in place, and this same list is
     * put into the result bundle.
     */
    private ArrayList<String> hosts = null;
    /**
     * Null until the first swipe, then "COMPLETE" after a left swipe or "EDIT" after a right one;
     * it is sent with the next button click.
     */
    private String actionId;

    /**
     * One paint is reused for every swipe frame, so onChildDraw allocates no paint while drawing.
     */
    private Paint backgroundPaint = new Paint();

    private void setupView() {
        LayoutInflater inflater = LayoutInflater.from(requireContext());

        dialogView = inflater.inflate(R.layout.dialog_select_server, null);
        hostsAdapter = new HostsAdapter();

        RecyclerView recyclerView = dialogView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(hostsAdapter);
        recyclerView.addOnItemTouchListener(
                new RecyclerTapListener(requireContext(), this::onHostSelected));
        attachSwipeHelper(recyclerView);

        hostsAdapter.notifyDataSetChanged();
    }

    private void attachSwipeHelper(RecyclerView recyclerView) {
        ItemTouchHelper.SimpleCallback touchHelperCallback = new ItemTouchHelper.SimpleCallback(0,
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

                int position = viewHolder.getAdapterPosition();
                String host = hosts.get(position);
                // The entry is removed from the list before the direction is checked, so it is
                // gone in both branches.
                hosts.remove(position);

                // Swiping to the left removes the host, swiping to the right opens it for editing
                if (direction == ItemTouchHelper.LEFT) {
                    // Deleting the checked host clears the selection, and updateConfirmButton then
                    // disables OK.
                    if (host.equals(currentHost)) {
                        currentHost = null;
                    }
                    hostsAdapter.notifyItemRemoved(position);
                    updateConfirmButton();
                    actionId = "COMPLETE";
                } else {
                    currentHost = host;
                    actionId = "EDIT";
                    // The programmatic OK click goes through onDialogButtonClicked with
                    // BUTTON_POSITIVE, so the listener gets the swiped host as CurrentHost and
                    // "EDIT" as ActionID.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    View itemView = viewHolder.itemView;

                    int backgroundColor;
                    float top = itemView.getTop();
                    float bottom = itemView.getBottom();
                    RectF r;

                    // The rectangle covers only the strip the item has slid away from. For an item
                    // spanning 0 to 1080 px, dX = 120 paints 0 to 120, and dX = -200 paints 880 to
                    // 1080.
                    if (dX > 0) { // Swiping to the right
                        backgroundColor = ThemeUtils.resolveActionBarColor(recyclerView.getContext(), R.color.text_green);
                        float left = itemView.getLeft();
                        r = new RectF(left, top, left + dX, bottom);
                    } else { // Swiping to the left
                        backgroundColor = ThemeUtils.resolveActionBarColor(recyclerView.getContext(), R.color.removed_item_background_color);
                        float right = itemView.getRight();
                        r = new RectF(right + dX, top, right, bottom);
                    }

                    backgroundPaint.setColor(backgroundColor);
                    c.drawRect(r, backgroundPaint);

                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }
            }
        };
        new ItemTouchHelper(touchHelperCallback).attachToRecyclerView(recyclerView);
    }

    private void onHostSelected(View view, int index) {
        // The old index is read before currentHost changes so that both the old and the new rows
        // are rebound; when no host was checked, indexOf gives -1.
        int checkedIndex = hosts.indexOf(currentHost);
        currentHost = hosts.get(index);
        hostsAdapter.notifyItemChanged(index);
        hostsAdapter.notifyItemChanged(checkedIndex);
        updateConfirmButton();
    }

    private void onDialogButtonClicked(DialogInterface dialogInterface, int buttonID) {
        Bundle resultBundle = new Bundle();
        resultBundle.putStringArrayList("HostsList", hosts);
        resultBundle.putString("CurrentHost", currentHost);
        resultBundle.putString("ActionID", actionId);
        // One handler serves both buttons; Cancel still reports the list and the selection, only
        // with false as the flag.
        resultListener.onConfirmDialogResult(resultBundle, buttonID == AlertDialog.BUTTON_POSITIVE);
    }

    private void updateConfirmButton() {
        // OK is enabled only while some host is checked.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(currentHost != null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the arguments bundle takes the place of the saved state, so
        // CurrentHost is read from whichever bundle applies.
        if (savedInstanceState == null) {
            hosts = requireArguments().getStringArrayList("HostsList");
            savedInstanceState = requireArguments();
        } else {
            hosts = savedInstanceState.getStringArrayList("HostsList");
        }
        currentHost = savedInstanceState.getString("CurrentHost");
    }

    public void setResultListener(ConfirmDialogResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // CurrentHost is written only when set; a missing key reads back as null in onCreate.
        if (currentHost != null) {
            outState.putString("CurrentHost", currentHost);
        }

        outState.putStringArrayList("HostsList", hosts);
    }

    @Override
    public void onResume() {
        super.onResume();
        DialogUtils.styleDialogButtons(dialog);
        // Done here and not in onCreateDialog because getButton returns the buttons only after the
        // dialog is shown.
        updateConfirmButton();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // setupView must come first because the builder takes the inflated dialogView.
        setupView();

        AlertDialog.Builder builder = new StyledAlertDialog.Builder(requireContext(), R.style.BasicAlertDialog);
        builder.setTitle(this.getString(R.string.dialog_select_server_title));

        DialogInterface.OnClickListener listener = this::onDialogButtonClicked;

        builder.setPositiveButton(R.string.DialogOK, listener);
        builder.setNegativeButton(R.string.DialogCancel, listener);
        builder.setView(dialogView);

        dialog = builder.create();
        // Outside taps are ignored, but setCancelable is left at its default here.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private class HostsAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            // If the arguments held no list, hosts stays null and the list shows as empty.
            return hosts == null ? 0 : hosts.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new HostViewHolder(inflater.inflate(R.layout.host_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            String host = hosts.get(position);
            // When a host and port can be parsed, the row shows them as "host:port"; otherwise it
            // shows the stored string unchanged.
            Pair<String, Integer> hnp = UrlUtils.getHostAndPort(host);
            String hostName =
                    hnp != null ? String.format("%s:%s", hnp.first, hnp.second) : host;

            HostViewHolder hostHolder = (HostViewHolder) holder;
            hostHolder.hostText.setText(hostName);
            // The check mark follows currentHost, so a row must be rebound whenever that field
            // changes.
            hostHolder.hostText.setChecked(host.equals(currentHost));
        }

        private class HostViewHolder extends RecyclerView.ViewHolder {


            CheckedTextView hostText;
            public HostViewHolder(@NonNull View itemView) {
                super(itemView);

                hostText = itemView.findViewById(R.id.host);
            }
        }
    }
}
