/*
 * Presents the customer's ElbeTor keys in a list and lets the user open or delete them. Loading
 * runs a worker request tagged with the current customer id and the "keys_list" action. The raw
 * map it returns goes to the ElbeTor client in onRequestDone, and the parsed list comes back
 * through onKeysLoaded into onPageLoaded. Deleting asks for confirmation and removes the key
 * remotely, and only on success drops its fingerprint entry, starts a "key_removed" worker and
 * reloads.
 */
package app.elbetor.keys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.account.AccountUtils;
import app.elbetor.FingerprintPrefs;
import app.elbetor.messages.ErrorCallback;
import app.elbetor.messages.ErrorMessage;
import app.ui.AbstractRecyclerPresenter;
import app.util.DialogUtils;

import com.valritix.mbcphone.activities.PCKeyFormActivity;
import com.valritix.mbcphone.adapters.PCKeysRVAdapter;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.elbetor.ElbeTorManager;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;

import listeners.AttachmentActionListener;
import listeners.DownloadListener;

import java.util.List;
import java.util.Map;

public class ElbeTorKeysFragment extends AbstractRecyclerPresenter implements DownloadListener, ElbeTorManager.KeysLoadedCallback {

    private final FingerprintPrefs keyStore;

    public ElbeTorKeysFragment(BaseFragment fragment, ClientProfile customerInfo) {
        super(fragment, customerInfo);
        // Fingerprint preferences, used here only to remove the entry of a deleted key.
        keyStore = new FingerprintPrefs(fragment.getContext());
        // The same worker id is used when the key-removed action is started.
        workerId = 124;
    }

    @Override
    public void startLoading() {
        // The tag holds the customer id and is built here rather than in the constructor, so it
        // uses the customer that is current when loading starts.
        layoutTag = "com.valritix.mbcphone.threads.worker.ElbeTorConfirmDataWorker..keys_list." + ElbeTorKeysFragment.class.getSimpleName() + "." + AccountUtils.getCurrentCustomerId();
        super.startLoading();
    }

    @Override
    public void onPageLoaded(Bundle initArgs, Object data) {
        super.onPageLoaded(initArgs, data);
        // The status stays hidden if either the new data or the adapter has items. For example, an
        // empty list with three rows already shown hides it, while null data and an empty adapter
        // show the not-found text.
        boolean found = (data != null && ((List) data).size() > 0) || recyclerView.getAdapter().getItemCount() > 0;
        if (statusView != null) {
            statusView.setVisibility(found ? View.GONE : View.VISIBLE);
            statusView.setText(R.string.pckeys_not_found);
        }
    }

    @Override
    public View createView() {
        View root = super.createView();
        // Runs after super.createView, which provides recyclerView, and adds the last-card bottom
        // padding below the list.
        recyclerView.setPadding(0, 0, 0, ((Fragment) fragment).getResources().getDimensionPixelSize(R.dimen.last_card_bottom_padding));
        return root;
    }

    @Override
    protected void createAdapter() {
        adapter = new PCKeysRVAdapter();
        ((PCKeysRVAdapter) adapter).setItemClickListener(new AttachmentActionListener() {
            @Override
            public void onItemClick(int position) {
                onDeleteClick(position);
            }
        });
        ((PCKeysRVAdapter) adapter).setListener(this);
    }

    @Override
    protected void buildPageArgs() {
        super.buildPageArgs();
        // The worker uses this action to return the key list rather than another ElbeTor
        // result.
        requestArgs.putString("PC_ACTION", "keys_list");
    }

    public void onDeleteClick(int position) {
        String message = ((Fragment) fragment).getString(R.string.are_you_sure_to_delete_elbetor_key);
        DialogUtils.showTextOnlyDialog((AppCompatActivity) ((Fragment) fragment).getActivity(),
                message, (args, result) -> onDeleteConfirmed(position, args, result));

    }

    private void onDeleteConfirmed(int position, Bundle args, boolean result) {
        if (result) {
            // The item is looked up by position when the user confirms, and its key id is captured
            // so the callback does not read the adapter again.
            KeyInfo item = ((PCKeysRVAdapter) adapter).getItem(position);
            final String keyId = item.getKeyId();

            // All local cleanup happens in onSuccess. It removes the fingerprint entry, notifies
            // the worker and reloads. On error only a snackbar is shown and the local state is
            // kept.
            MBSClient.getInstance().getElbeTor().getElbeTor().removeKey(item.getKeyDetails().getRecordId(), new ErrorCallback() {
                @Override
                public void onSuccess() {
                    keyStore.removeFingerprintKey(keyId);
                    sendKeyRemovedAction(keyId);
                    scheduleReload();
                }

                @Override
                public void onError(ErrorMessage errorMessage) {
                    DialogUtils.showSnackbar((AppCompatActivity) ((Fragment) fragment).getActivity(), errorMessage.getMessage());
                }
            });
        }
    }

    private void sendKeyRemovedAction(String keyId) {
        // Unlike the list tag, which is per customer, this tag is per key.
        String layout = "com.valritix.mbcphone.threads.worker.ElbeTorConfirmDataWorker.".concat(keyId);
        Bundle actionParams = new Bundle();
        actionParams.putString("PC_ACTION", "key_removed");
        actionParams.putString("PC_KEY_ID", keyId);
        MBSClient.getInstance().getForegroundState().startWorker(
                null,
                layout,
                customerInfo,
                workerId,
                actionParams);
    }

    @Override
    public void onKeysLoaded(List<KeyInfo> keys) {
        this.onPageLoaded(requestArgs, keys);
    }

    @Override
    public void onItemClick(int position) {
        KeyInfo item = ((PCKeysRVAdapter) adapter).getItem(position);
        Intent intent = new Intent();
        intent.setClass(((Fragment) fragment).getActivity(), PCKeyFormActivity.class);
        // Copies the host activity's extras so the form gets the same extras, then adds the
        // Serializable KeyInfo under "PC_KEY_INFO", which KeyInfoPresenter reads.
        if (((Fragment) fragment).getActivity().getIntent().getExtras() != null)
            intent.putExtras(((Fragment) fragment).getActivity().getIntent().getExtras());
        intent.putExtra("PC_KEY_INFO", item);
        ((Fragment) fragment).getActivity().startActivity(intent);
    }

    @Override
    public void onRequestDone(Bundle requestArgs, Object data) {
        Map<String, KeyInfo> keyList = (Map<String, KeyInfo>) data;
        // The raw map goes to the ElbeTor client. The parsed keys come back through
        // onKeysLoaded.
        MBSClient.getInstance().getElbeTor().loadKeys(keyList, this);
    }
}
