/*
 * Shows a paged list of operations for one corporate card, narrowed by a StatusCriteria filter.
 * setFilter stores the filter and schedules a reload. startLoading and buildPageArgs both read the
 * filter, so it must be set before any load. Each loaded page is merged with the rows already
 * shown, then the empty-state view and the export button are updated. A tap on an operation row
 * opens a bottom sheet with its details. Export opens ExportActivity with the same filter fields
 * the list request uses.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.account.PaymentFormatUtils;
import app.contract.DataReceiverHolder;
import app.criteria.StatusCriteria;
import app.model.AmountGroup;
import app.ui2.CurrencyCodes;
import app.ui2.RecyclerTapListener;
import app.util.ThemeUtils;

import com.valritix.mbcphone.activities.ExportActivity;
import com.valritix.mbcphone.adapters.CorpCardOperationsRVAdapter;
import com.valritix.mbcphone.dialogs.bottomsheet.CorpCardOperationBottomFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.CorpCard;
import com.valritix.mbcphone.structures.CorpCardOperation;
import com.valritix.mbcphone.view.DividerDecoration;
import com.valritix.mbcphone.widget.presenter.BaseFragmentListPresenter;

import java.util.List;

public class CorpCardOperationsFragment extends BaseFragmentListPresenter {

    private CorpCard corpCard;
    private StatusCriteria filter;
    private TextView exportButton;
    /**
     * Used for the tap listener and for resources in createView. It is separate from the host
     * activity that the wrapped fragment returns.
     */
    private Activity activity;

    public CorpCardOperationsFragment(Activity activity, DataReceiverHolder dataReceiver, ClientProfile customerInfo, CorpCard corpCard) {
        super(dataReceiver, customerInfo);
        this.activity = activity;
        workerId = 120;
        this.corpCard = corpCard;
    }

    /**
     * The host activity is taken from the wrapped fragment and is null once detached, so nothing
     * opens then. Only CorpCardOperation rows open the sheet; other row types are ignored.
     */
    private void showOperationDetails(View view, int position) {
        AppCompatActivity activity = (AppCompatActivity) ((Fragment) fragment).getActivity();

        if (activity == null) {
            return;
        }

        Object selItem = adapter.getItem(position);

        if (selItem instanceof CorpCardOperation) {
            CorpCardOperation listItem = (CorpCardOperation) selItem;
            Bundle extras = new Bundle(2);
            extras.putParcelable("CorpCard", corpCard);
            extras.putParcelable("CorpCardOperation", listItem);

            CorpCardOperationBottomFragment bottomSheet = new CorpCardOperationBottomFragment();
            bottomSheet.setArguments(extras);
            bottomSheet.show(activity.getSupportFragmentManager(), CorpCardOperationBottomFragment.TAG);
        }
    }

    /**
     * The filter getters map to the export period and amount range the same way buildPageArgs maps
     * them: status is the start date, code the end date, note the minimum and tag the maximum.
     * Keep both methods in step.
     */
    private void onExportClick(View view) {
        Context context = ((Fragment) fragment).getContext();

        if (context == null) {
            return;
        }

        Intent exportIntent = new Intent(context, ExportActivity.class);
        exportIntent.putExtra("ExportType", "CorpCardOperations");
        exportIntent.putExtra("CORP_CARD_ID", corpCard.getString("BankRecordID"));
        exportIntent.putExtra("StartDatePeriod", filter.getStatus());
        exportIntent.putExtra("EndDatePeriod", filter.getCode());
        exportIntent.putExtra("MinAmount", filter.getNote());
        exportIntent.putExtra("MaxAmount", filter.getTag());
        context.startActivity(exportIntent);
    }

    private void setExportEnabled(boolean enabled) {
        if (exportButton != null) {
            exportButton.setEnabled(enabled);
        }
    }

    @Override
    protected void startLoading() {
        // Export stays disabled until onPageLoaded decides whether the new data allows it.
        setExportEnabled(false);
        // The filter fingerprint is part of the tag, so loads with different filters get different
        // tags.
        layoutTag = "com.valritix.mbcphone.threads.worker.CorpCardOperationListDataWorker." + filter.fingerprint();
        super.startLoading();
    }

    @Override
    public void onPageLoaded(Bundle data, Object result) {
        // This runs before super.onPageLoaded, so the incoming page is compared with rows already
        // in the adapter, checked by AmountGroup type, before being appended.
        PaymentFormatUtils.removeDuplicateHead(adapter.getData(), (List) result, AmountGroup.class);
        super.onPageLoaded(data, result);

        boolean hasData = (((CorpCardOperationsRVAdapter)adapter).getItemCount() > 0);
        if (statusView != null) {
            statusView.setVisibility(hasData ? View.GONE : View.VISIBLE);
        }

        // Export is enabled only when rows exist and both period bounds (status and code) are
        // non-null.
        setExportEnabled(hasData && filter.getStatus() != null && filter.getCode() != null);
    }

    @Override
    public View createView() {
        View view = super.createView();
        // Each new view starts scrolled to the top.
        recyclerView.scrollToPosition(0);

        @ColorInt int separatorColor = ThemeUtils.resolveThemeColor(recyclerView.getContext(), R.string.key_dividerColor, R.color.separator);

        // Operation rows are the excluded type, so dividers are drawn only around the other row
        // types.
        DividerDecoration decoration = new DividerDecoration.Builder(recyclerView.getContext())
                .setDividerSize(R.dimen.large_plus_horizontal_margin)
                .setDivider(R.drawable.divider, separatorColor)
                .setExcludedTypes(CorpCardOperationsRVAdapter.CorpCardOperationViewHolder.class)
                .setLeftInset(R.dimen.page_side_margin)
                .setRightInset(R.dimen.page_side_margin)
                .setShowLastDivider(true)
                .build();

        recyclerView.addItemDecoration(decoration);

        recyclerView.addOnItemTouchListener(new RecyclerTapListener(activity, (v, position) -> showOperationDetails(v, position)));
        // Top padding is kept, side padding is cleared and extra bottom padding is added below the
        // last card.
        recyclerView.setPadding(0, recyclerView.getPaddingTop(), 0, activity.getResources().getDimensionPixelSize(R.dimen.last_card_bottom_padding));

        return view;
    }

    @Override
    protected void createAdapter() {
        // The card's currency code is converted to its numeric form through CurrencyCodes before
        // it reaches the adapter.
        String currencyCode = corpCard.getString("CurrCode");
        String currencyNumeric = CurrencyCodes.getInstance().getNumberByCode(currencyCode);
        adapter = new CorpCardOperationsRVAdapter();
        ((CorpCardOperationsRVAdapter)adapter).setCurrencyCode(currencyNumeric);
    }

    @Override
    protected void buildPageArgs() {
        super.buildPageArgs();
        String corpCardId = corpCard.getString("BankRecordID");
        // The filter's kind value is sent as the account id.
        requestArgs.putInt("AccountID", filter.getKind());
        requestArgs.putString("CORP_CARD_ID", corpCardId);
        requestArgs.putString("StartDatePeriod", filter.getStatus());
        requestArgs.putString("EndDatePeriod", filter.getCode());
        requestArgs.putString("MinAmount", filter.getNote());
        requestArgs.putString("MaxAmount", filter.getTag());
    }

    public void setFilter(StatusCriteria filter) {
        this.filter = filter;
        scheduleReload();
    }

    /**
     * Passing null leaves no button, and then setExportEnabled and setExportVisible do nothing.
     */
    public void bindExportButton(TextView button) {
        exportButton = button;

        if (exportButton == null) {
            return;
        }

        exportButton.setText(R.string.export_operations);
        exportButton.setOnClickListener(v -> onExportClick(v));
    }

    public void setExportVisible(boolean visible) {
        if (exportButton != null) {
            exportButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
