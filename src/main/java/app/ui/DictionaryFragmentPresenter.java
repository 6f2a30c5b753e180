/*
 * Presents one dictionary's items in a list and lets the user pick, edit or delete them. Each
 * reload first sets the worker tag and id from the dictionary's level. It then loads at once, or
 * goes through a Debouncer that calls accept() with the search text once input settles. A
 * selection is forwarded to itemListener with the fragment's arguments. Editing opens a form
 * activity. Deleting asks for confirmation, starts a delete worker, and on success removes that
 * single row.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.account.AccountUtils;
import app.contract.Callback;
import app.contract.CallbackDefaults;
import app.contract.DataReceiverHolder;
import listeners.DownloadListener;
import app.contract.ItemEditListener;
import listeners.AttachmentActionListener;
import app.ui2.Debouncer;
import app.ui2.DictionaryController;
import app.model.DictionaryCatalog;
import app.util.DialogUtils;

import com.valritix.mbcphone.activities.DictionaryItemFormActivity;
import com.valritix.mbcphone.adapters.DictionaryRVAdapter;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseDictionaryData;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.view.Keyboard;

public class DictionaryFragmentPresenter extends AbstractRecyclerPresenter implements DictionaryView, DownloadListener, ItemEditListener, Callback, Debouncer.ValueConsumer<String> {

    /**
     * Null until setOnItemSelected is called; selections made before that are dropped.
     */
    protected DictionaryController.ResultCallback itemListener;
    /**
     * Starts empty, so the first request sends an empty Search value.
     */
    protected String searchText = "";
    /**
     * Created on first use by startDebouncedLoading and reused after that.
     */
    protected Debouncer<String> loader;
    protected DictionaryCatalog dictionary;

    public DictionaryFragmentPresenter(DataReceiverHolder fragment, ClientProfile account, DictionaryCatalog dict) {
        super(fragment, account);
        this.dictionary = dict;
        // Paging mode also decides whether createAdapter attaches the delete-on-click listener.
        pagingEnabled = dict.isSingleLevelTwoAlt();
        requestArgs = new Bundle();
    }

    private void updateWorkerTag() {
        // Levels other than 1 and 2 leave the tag and worker id from the previous call unchanged.
        switch (DictionaryCatalog.levelOf(dictionary.getDictionaryName())) {
            case 1: {
                layoutTag = "com.valritix.mbcphone.threads.worker.DictionaryDataWorker." + AccountUtils.getCurrentCustomerId() + "." + dictionary.getDictionaryName();
                workerId = 27;
            } break;
            case 2: {
                workerId = 116;
                // The level-2 tag ends with a dot; accept() appends the search text to whatever
                // tag was set last, and reloadList rebuilds the tag before each load.
                layoutTag = "com.valritix.mbcphone.threads.worker.DictionaryPagingDataWorker." + AccountUtils.getCurrentCustomerId() + "." + dictionary.getDictionaryName() + ".";
            } break;
        }
    }

    private void reloadList() {
        updateWorkerTag();
        // Dictionaries with type-one fields load through the debouncer; the others load
        // immediately.
        if (dictionary.getTypeOneFields().size() > 0) {
            startDebouncedLoading();
        } else {
            startLoading();
        }
    }

    @Override
    protected void createAdapter() {
        adapter = new DictionaryRVAdapter(dictionary);
        ((DictionaryRVAdapter)adapter).setItemClickCallback(this);
        // In paging mode, an AttachmentActionListener click on a row is treated as a delete
        // request.
        if (pagingEnabled) {
            ((DictionaryRVAdapter)adapter).setItemClickListener(new AttachmentActionListener() {
                @Override
                public void onItemClick(int position) {
                    onDeleteClick(position);
                }
            });
        }
        // Rows become editable only for dictionaries that have a branch id.
        if (dictionary.hasBranchId()) {
            ((DictionaryRVAdapter)adapter).setEditCallback(this);
        }
    }

    @Override
    public void scheduleReload() {
        // Posting to swipeRefresh runs the reload on that view's thread later, so swipeRefresh
        // must already exist.
        swipeRefresh.post(() -> DictionaryFragmentPresenter.this.reloadList());
    }

    @Override
    protected void buildPageArgs() {
        requestArgs.putInt("PageNumber", pageNumber);
        // Order matters: fragment arguments overwrite PageNumber if they hold that key, while
        // Search and DictionaryName, put afterwards, overwrite any argument of the same name.
        requestArgs.putAll(((Fragment)fragment).getArguments());
        requestArgs.putString("Search", searchText);
        requestArgs.putString("DictionaryName", dictionary.getDictionaryName());
    }

    public void startDebouncedLoading() {
        loader = loader == null ? new Debouncer<>(this) : loader;
        // The refresh spinner shows at once, before the debounced load actually starts.
        swipeRefresh.setRefreshing(true);
        loader.post(searchText);
    }

    public void cancelLoad() {
        if (loader != null) {
            loader.cancel();
        }
    }

    public void accept(String search) {
        requestArgs.putString("Search", search);
        layoutTag += search;
        startLoading();
    }

    @Override
    public void onLoadFailed(String error) {
        hideProgress();
        DialogUtils.showToast(((Fragment)fragment).getContext(), error);
    }

    @Override
    public void onItemClick(int position) {
        // Hides the keyboard before the selection leaves this screen.
        Keyboard.hideKeyboardFromView(swipeRefresh);
        dispatchItemSelected(((DictionaryRVAdapter)adapter).getItem(position));
    }

    @Override
    public void onEditItem(int position) {
        BaseDictionaryData item = ((DictionaryRVAdapter)adapter).getItem(position);
        Intent i = new Intent(((Fragment)fragment).getContext(), DictionaryItemFormActivity.class);
        i.putExtras(((Fragment)fragment).getArguments());
        // The form gets the fragment's arguments plus the item; its result returns to the fragment
        // with request code 55.
        i.putExtra("DictionaryItemData", item);
        ((Fragment)fragment).startActivityForResult(i, 55);
    }

    @Override
    public void onDeleteClick(int position) {
        // The dialog callback passes a bundle and a flag; deleteItem acts only when the flag is
        // true.
        DialogUtils.showTextOnlyDialog((AppCompatActivity)((Fragment)fragment).getActivity(), dictionary.getLabel(),
                (b, hasText) -> deleteItem(position, b, hasText));
    }

    private void deleteItem(int position, Bundle args, boolean hasText) {
        if (hasText) {
            showProgress();
            BaseDictionaryData item = ((DictionaryRVAdapter)adapter).getItem(position);

            Bundle b = new Bundle();
            b.putString("DictionaryName", dictionary.getDictionaryName());
            b.putParcelable("DictionaryItemData", item);
            // One tag per record id, also stored on swipeRefresh as its view tag.
            String id = "com.valritix.mbcphone.threads.worker.DeleteDictItemDataWorker." + item.getBankRecordId();
            swipeRefresh.setTag(id);
            // Starts worker 117; onDataLoaded later reads the same DictionaryItemData key to pick
            // the row to remove.
            MBSClient.getInstance().getForegroundState().startWorker(fragment, id, customerInfo, 117, b);
        }
    }

    protected void showProgress() {
        // Progress is shown as the default confirm dialog, which hideProgress dismisses.
        DialogUtils.showDefaultConfirmDialog((AppCompatActivity)((Fragment)fragment).getActivity());
    }

    protected void hideProgress() {
        DialogUtils.dismissConfirmationDialog((AppCompatActivity)((Fragment)fragment).getActivity());
    }


    protected void dispatchItemSelected(BaseDictionaryData item) {
        if (itemListener != null) {
            Bundle args = new Bundle();
            args.putAll(((Fragment)fragment).getArguments());
            // The listener receives the item as content values, not as the item object.
            args.putParcelable("DictionaryItemData", item.toContentValues());
            itemListener.onResult(args);
        }
    }

    @Override
    public void onDataLoaded(Bundle args) {
        // Listeners are notified first; then only the deleted row is removed, with no reload of
        // the list.
        MBSClient.getInstance().getNotifier().notifyChanged(dictionary.getDictionaryName());
        hideProgress();
        ((DictionaryRVAdapter)adapter).removeItem(args.getParcelable("DictionaryItemData"));
    }

    @Override
    public void onDictionaryUpdated() {
        // Unlike onDataLoaded, this reloads the whole list.
        MBSClient.getInstance().getNotifier().notifyChanged(dictionary.getDictionaryName());
        reloadList();
    }

    @Override
    public void setOnItemSelected(DictionaryController.ResultCallback listener) {
        itemListener = listener;
    }

    @Override
    public void refresh() {
        reloadList();
    }

    @Override
    public View draw() {
        View view = super.createView();
        // These dictionaries get no padding on the root view and the last-card bottom padding on
        // the list; the others get the card padding.
        if (dictionary.isSingleLevelTwo() || dictionary.isEnabled()) {
            view.setPadding(0, 0, 0, 0);
            recyclerView.setPadding(0, 0, 0, MBSClient.getInstance().getResources().getDimensionPixelSize(R.dimen.last_card_bottom_padding));
        } else {
            recyclerView.setPadding(0, 0, 0, MBSClient.getInstance().getResources().getDimensionPixelSize(R.dimen.card_top_bottom_padding));
        }
        return view;
    }

    @Override
    public void showError(String message) {
        // Reports the message with a null error code.
        showError(message, null);
    }

    @Override
    public void setSearchText(String str) {
        searchText = str;
    }

    @Override
    public int indexOf(Object t) {
        return CallbackDefaults.indexOf(this, t);
    }
}
