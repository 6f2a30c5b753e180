/*
 * Loads pages of push history through worker 130, keyed by the filter's fingerprint. Each page is
 * passed to removeDuplicateHead, together with the rows already shown, before the base class
 * appends it. setFilter stores the criteria and schedules a reload. startLoading and buildPageArgs
 * read the filter, so it must be set before any load.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import app.account.PaymentFormatUtils;
import app.contract.DataReceiverHolder;
import app.criteria.TitleCriteria;
import app.model.AmountGroup;
import app.util.ThemeUtils;

import com.valritix.mbcphone.adapters.PushHistoryRVAdapter;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.view.DividerDecoration;
import com.valritix.mbcphone.widget.presenter.BaseFragmentListPresenter;

import java.util.List;

public class PushHistoryFragment extends BaseFragmentListPresenter {

    private TitleCriteria filter;

    public PushHistoryFragment(DataReceiverHolder fragment, ClientProfile account) {
        super(fragment, account);
        workerId = 130;
    }

    @Override
    public void startLoading() {
        // The filter must be set before this point; different fingerprints give different tags.
        layoutTag = "com.valritix.mbcphone.threads.worker.PushHistoryListDataWorker.." + filter.fingerprint();
        super.startLoading();
    }

    @Override
    public void onPageLoaded(Bundle data, Object message) {
        // This runs before the base appends the page, so any change it makes to the incoming list
        // is what gets shown.
        PaymentFormatUtils.removeDuplicateHead(adapter.getData(), (List)message, AmountGroup.class);
        super.onPageLoaded(data, message);
        if (statusView != null) {
            // Emptiness is judged on the incoming page alone, not on the rows already in the
            // adapter.
            boolean isEmpty = message == null || ((List)message).size() <= 0;
            statusView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public View createView() {
        View view = super.createView();
        // Adds the card padding below the last row.
        recyclerView.setPadding(0, 0, 0, view.getResources().getDimensionPixelSize(R.dimen.card_top_bottom_padding));
        recyclerView.scrollToPosition(0);
        int dividerColor = ThemeUtils.resolveThemeColor(recyclerView.getContext(), R.string.key_dividerColor, R.color.separator);
        DividerDecoration dividerItemDecoration = new DividerDecoration.Builder(recyclerView.getContext())
                .setDividerSize(R.dimen.large_plus_horizontal_margin)
                .setDivider(R.drawable.divider, dividerColor)
                .setExcludedTypes(PushHistoryRVAdapter.PushHistoryItemViewHolder.class)
                .setLeftInset(R.dimen.page_side_margin)
                .setRightInset(R.dimen.page_side_margin)
                .setShowLastDivider(true)
                .build();
        recyclerView.addItemDecoration(dividerItemDecoration);
        return view;
    }

    @Override
    protected void createAdapter() {
        adapter = new PushHistoryRVAdapter();
    }

    @Override
    protected void buildPageArgs() {
        super.buildPageArgs();
        // The three request keys are filled from the filter getters beside them.
        requestArgs.putString("StartDatePeriod", filter.getCode());
        requestArgs.putString("EndDatePeriod", filter.getTitle());
        requestArgs.putString("PushHistoryType", filter.getScope());
    }

    public void setFilter(TitleCriteria filter) {
        this.filter = filter;
        super.scheduleReload();
    }
}
