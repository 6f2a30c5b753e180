/*
 * Loads a paged list of filings for the current customer, filtered by a SeizureRequest. setFilter
 * stores the filter and schedules a reload. startLoading builds the layout tag from the filter's
 * request key, and buildPageArgs copies each filter field into the request arguments, so the
 * filter must be set before either runs. Tapping a row opens that item in a form bottom sheet.
 * After each page, the status text shows the empty message only when the adapter holds no items.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.account.AccountUtils;
import app.contract.DataReceiverHolder;
import app.criteria.SeizureRequest;
import app.ui2.RecyclerTapListener;
import app.util.FieldUtils;

import com.valritix.mbcphone.adapters.FilingsListRVAdapter;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.FilingItem;
import com.valritix.mbcphone.view.DividerDecoration;
import com.valritix.mbcphone.widget.presenter.BaseFragmentListPresenter;

public class FilingsListPresenter extends BaseFragmentListPresenter{

    private SeizureRequest filter;

    public FilingsListPresenter(DataReceiverHolder fragment,
                                ClientProfile requestSource) {
        super(fragment, requestSource);
        this.workerId = 122;
    }

    /**
     * Returns without action when fragment.getActivity() is null. The filter must already be set, because
     * its request source is read here.
     */
    private void openFilingDetails(View itemView, int adapterPosition) {
        // The holder passed to the constructor must be a Fragment for this cast to work.
        FragmentActivity fragmentActivity = ((Fragment) fragment).getActivity();
        if (fragmentActivity == null)
            return;

        // adapterPosition comes straight from the tap listener set up in createView.
        FilingItem docInfo = ((FilingsListRVAdapter) adapter).getItem(adapterPosition);

        Bundle bundle = new Bundle(1);
        bundle.putParcelable("DATA", docInfo);
        FieldUtils.showFormBottomSheet((AppCompatActivity)fragmentActivity, bundle, filter.getRequestSource());
    }

    @Override
    public void startLoading() {
        // The tag ends with the filter's request key, so each filter gets its own tag.
        layoutTag = "com.valritix.mbcphone.threads.worker.FilingListDataWorker.." + filter.getRequestKey();
        super.startLoading();
    }

    @Override
    public void onPageLoaded(Bundle data, Object result) {
        // The base class handles the page first, so the count below includes it.
        super.onPageLoaded(data, result);

        // The "documents empty" status shows only while no page has brought an item.
        boolean hasData = ((FilingsListRVAdapter) adapter).getItemCount() > 0;
        if (statusView != null) {
            statusView.setText(R.string.DocumentsEmpty);
            statusView.setVisibility(hasData ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public View createView () {

        View contentView = super.createView();

        FilingsListPresenter self = this;
        recyclerView.addOnItemTouchListener(new RecyclerTapListener(contentView.getContext(), (itemView, adapterPosition) -> {
            self.openFilingDetails(itemView, adapterPosition);
        }));

        // Dividers are inset from the left, with none drawn after the last row.
        DividerDecoration dividerItemDecoration = new DividerDecoration
                .Builder(recyclerView.getContext())
                .setLeftInset(R.dimen.large_plus_horizontal_margin)
                .setShowLastDivider(false)
                .build();
        recyclerView.addItemDecoration(dividerItemDecoration);

        return contentView;
    }

    @Override
    protected void createAdapter() {
        // The casts to FilingsListRVAdapter elsewhere in this class rely on this adapter type.
        adapter = new FilingsListRVAdapter();
    }

    @Override
    protected void buildPageArgs() {
        // The base arguments are built first, and the filter fields are added on top. Dates and
        // amounts are passed on as the filter's strings.
        super.buildPageArgs();
        requestArgs.putString("CustomerBankRecordId", AccountUtils.getCurrentCustomerId());
        requestArgs.putInt("ListType", 1);
        requestArgs.putInt("AccountID", this.filter.getAccountId());
        requestArgs.putString("FilingType", this.filter.getFilingType());
        requestArgs.putString("StartDatePeriod", this.filter.getStartDate());

        requestArgs.putString("EndDatePeriod", this.filter.getEndDate());
        requestArgs.putString("MinAmount", this.filter.getMinAmount());
        requestArgs.putString("MaxAmount", this.filter.getMaxAmount());
        requestArgs.putString("FilingNumber", this.filter.getFilingNumber());
        requestArgs.putString("FilingDocumentType", this.filter.getDocumentType());
        requestArgs.putString("FilingAccept", this.filter.getAcceptState());
    }

    public void setFilter(SeizureRequest filter) {
        // The filter is stored before scheduleReload, so the next load reads it.
        this.filter = filter;
        super.scheduleReload();
    }

}
