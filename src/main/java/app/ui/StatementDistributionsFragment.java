/*
 * Lists an account's statement distributions, opens a form for each one and deletes entries after
 * confirmation. A delete request shows a dialog; on confirm a progress dialog appears and a delete
 * worker starts with the chosen document. onDataReceived or onError closes the progress dialog and
 * then removes the row or shows a toast. The empty view is shown after a load with no results or
 * after the last row is removed.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.account.AccountUtils;
import listeners.AttachmentActionListener;
import listeners.DownloadListener;
import app.util.DialogUtils;

import com.valritix.mbcphone.activities.StatementDistributionFormActivity;
import com.valritix.mbcphone.adapters.StatementDistributionListRVAdapter;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseStructure;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.StatementDistribution;

import java.util.List;

public class StatementDistributionsFragment extends AbstractRecyclerPresenter implements DownloadListener {

    private int accountId;
    private TextView emptyView;

    public StatementDistributionsFragment(BaseFragment fragment, ClientProfile customerInfo, int accountId) {
        super(fragment, customerInfo);
        this.accountId = accountId;
        // Replaced in startLoading by the same prefix followed by the account id.
        layoutTag = "com.valritix.mbcphone.threads.worker.StatementDistributionListDataWorker.";
        workerId = 111;
    }

    /**
     * A declined dialog does nothing. The item is looked up by position when confirmed, so the
     * list must not have shifted since the request.
     */
    private void onDeleteConfirmed(int position, Bundle dialogData, boolean confirmed) {
        if (confirmed) {
            setLoading(true);
            BaseStructure model = ((StatementDistributionListRVAdapter) adapter).getItem(position);
            Bundle extra = new Bundle();
            extra.putParcelable("Document", model);
            // The tag carries the record's BankRecordID, or an empty suffix if none, and is stored
            // on the swipe container.
            final String tag = "com.valritix.mbcphone.threads.worker.StatementDistributionDeleteDataWorker." + model.getMetaField("BankRecordID").getStringValue("");
            swipeRefresh.setTag(tag);
            MBSClient.getInstance().getForegroundState().startWorker(fragment, tag, customerInfo, 112, extra);
        }
    }

    private void openForm(StatementDistribution model) {
        // Opens with request code 15. The form gets EDIT only when the account is allowed for the
        // customer and VIEW otherwise.
        Intent intent = new Intent(((BaseFragment) fragment).getContext(), StatementDistributionFormActivity.class);
        String actionId = AccountUtils.isAccountAllowed(customerInfo, accountId) ? "EDIT" : "VIEW";
        intent.putExtra("Document", model);
        intent.putExtra("ActionID", actionId);
        intent.putExtra("AccountID", accountId);
        ((BaseFragment) fragment).startActivityForResult(intent, 15);
    }

    /**
     * Skipped while detached. Loading shows the helper's default dialog and otherwise dismisses
     * it.
     */
    private void setLoading(boolean loading) {
        if (((BaseFragment) fragment).getActivity() == null) {
            return;
        }

        if (loading) {
            DialogUtils.showDefaultConfirmDialog((AppCompatActivity) ((BaseFragment) fragment).getActivity());
        } else {
            DialogUtils.dismissConfirmationDialog((AppCompatActivity) ((BaseFragment) fragment).getActivity());
        }
    }

    @Override
    protected void startLoading() {
        layoutTag = "com.valritix.mbcphone.threads.worker.StatementDistributionListDataWorker." + accountId;
        super.startLoading();
    }

    @Override
    public void onPageLoaded(Bundle data, Object result) {
        super.onPageLoaded(data, result);
        // Counts only the result just delivered, treating null as 0, to toggle the empty view.
        int size = result != null ? ((List<BaseStructure>) result).size() : 0;

        if (emptyView != null) {
            emptyView.setVisibility(size > 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public View createView() {
        View view = super.createView();
        // All padding is replaced; only the bottom gets the last-card padding.
        recyclerView.setPadding(0, 0, 0, ((BaseFragment) fragment).getResources().getDimensionPixelSize(R.dimen.last_card_bottom_padding));

        return view;
    }

    @Override
    protected void createAdapter() {
        // The adapter receives customerInfo and two listeners: this presenter for row clicks and
        // an AttachmentActionListener that routes to onDeleteRequested.
        adapter = new StatementDistributionListRVAdapter();
        ((StatementDistributionListRVAdapter) adapter).setFilter(customerInfo);
        ((StatementDistributionListRVAdapter) adapter).setItemClickListener((DownloadListener) this);
        ((StatementDistributionListRVAdapter) adapter).setItemClickListener(new AttachmentActionListener() {
            @Override
            public void onItemClick(int position) {
                onDeleteRequested(position);
            }
        });
    }

    @Override
    protected void buildPageArgs() {
        super.buildPageArgs();
        requestArgs.putInt("AccountID", accountId);
    }

    /**
     * Handles the delete worker's reply: the returned document is removed from the adapter.
     */
    public void onDataReceived(Bundle data) {
        setLoading(false);
        StatementDistribution model = data.getParcelable("Document");
        ((StatementDistributionListRVAdapter) adapter).removeDistribution(model);

        // Here the empty view is only ever shown, once the last row is gone, and never hidden.
        if (emptyView != null) {
            if (((StatementDistributionListRVAdapter) adapter).getItemCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onError(String error) {
        setLoading(false);
        Toast.makeText(((BaseFragment) fragment).getContext(), error, Toast.LENGTH_SHORT).show();
    }

    public void bindEmptyView(TextView view) {
        emptyView = view;
    }

    public void onDeleteRequested(int position) {
        Bundle message = new Bundle();
        message.putString("Text", ((BaseFragment) fragment).getString(R.string.are_you_sure_to_delete_statement_distribution));
        // The lambda captures the position so the confirm step can look up the same row.
        DialogUtils.showBundleDialog((AppCompatActivity) ((BaseFragment) fragment).getActivity(), message, (dlgData, confirmed) -> onDeleteConfirmed(position, dlgData, confirmed));
    }

    @Override
    public void onItemClick(int position) {
        openForm(((StatementDistributionListRVAdapter) adapter).getItem(position));
    }
}
