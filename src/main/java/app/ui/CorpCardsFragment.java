/*
 * Shows a paged list of corporate cards narrowed by a KindCriteria filter. setFilter stores the
 * filter and schedules a reload. startLoading and buildPageArgs read the filter, so it must be set
 * before loading. After each page the empty-state view is toggled by the adapter's item count.
 * Tapping a card opens CorpCardActivity for it. The order button shows a tooltip whose text
 * depends on a feature setting of the current customer.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.account.AccountUtils;
import app.contract.DataReceiverHolder;
import app.criteria.KindCriteria;
import app.ui2.RecyclerTapListener;
import app.util.DialogUtils;

import com.valritix.mbcphone.activities.CorpCardActivity;
import com.valritix.mbcphone.adapters.CorpCardsRVAdapter;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.CorpCard;
import com.valritix.mbcphone.structures.Customer;
import com.valritix.mbcphone.structures.FeatureSettings;
import com.valritix.mbcphone.view.DividerDecoration;
import com.valritix.mbcphone.widget.presenter.BaseFragmentListPresenter;

public class CorpCardsFragment extends BaseFragmentListPresenter {

    private KindCriteria cardFilter;
    private TextView emptyView;

    public CorpCardsFragment(DataReceiverHolder dataReceiver, ClientProfile customerInfo) {
        super(dataReceiver, customerInfo);
        workerId = 119;
    }

    /**
     * The host activity serves as context and is null once detached, so the tap is then ignored.
     */
    private void openCard(View view, int position) {
        Context context = ((Fragment) fragment).getActivity();

        if (context == null) {
            return;
        }

        CorpCard model = ((CorpCardsRVAdapter)adapter).getItem(position);
        Intent intent = new Intent(context, CorpCardActivity.class);
        intent.putExtra("CorpCard", model);
        context.startActivity(intent);
    }

    private void onOrderCardClick(View v) {
        AppCompatActivity activity = (AppCompatActivity) ((Fragment) fragment).getActivity();

        if (activity == null) {
            return;
        }

        // Reads the current customer's profile and its service settings with no null checks, so
        // both must exist in customerInfo.
        Customer profile = customerInfo.getCustomer(AccountUtils.getCurrentCustomerId());
        FeatureSettings settings = profile.getServiceSettings();
        // One message is used when the CORP_CARD_OUTPUT feature is enabled and the other message
        // when it is not.
        String message = settings.isEnabled(FeatureSettings.Feature.CORP_CARD_OUTPUT)
                ? activity.getString(R.string.message_order_card)
                : activity.getString(R.string.message_order_card_1);

        DialogUtils.showTooltip(activity, message);
    }

    @Override
    protected void startLoading() {
        // The filter fingerprint is part of the tag, so each filter gets a distinct tag.
        layoutTag = "com.valritix.mbcphone.threads.worker.CorpCardListDataWorker." + cardFilter.fingerprint();
        super.startLoading();
    }

    @Override
    public void onPageLoaded(Bundle data, Object result) {
        super.onPageLoaded(data, result);

        if (statusView != null) {
            // The check uses the adapter's total, so it counts all loaded pages and not only the
            // latest one.
            boolean isItemsExisted = ((CorpCardsRVAdapter)adapter).getItemCount() > 0;
            statusView.setVisibility(isItemsExisted ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public View createView() {
        View view = super.createView();
        recyclerView.addOnItemTouchListener(new RecyclerTapListener(recyclerView.getContext(), (v, position) -> openCard(v, position)));

        DividerDecoration decoration = new DividerDecoration.Builder(recyclerView.getContext())
                .setDividerSize(R.dimen.large_plus_horizontal_margin)
                .setShowLastDivider(true)
                .build();

        recyclerView.addItemDecoration(decoration);
        // Top padding is kept and extra bottom padding is added below the last card.
        recyclerView.setPadding(0, recyclerView.getPaddingTop(), 0, view.getResources().getDimensionPixelSize(R.dimen.last_card_bottom_padding));

        return view;
    }

    @Override
    protected void createAdapter() {
        adapter = new CorpCardsRVAdapter();
    }

    @Override
    protected void buildPageArgs() {
        super.buildPageArgs();
        // Maps filter fields to request keys: kind is the account id, status the system status,
        // code the card number and note the owner.
        requestArgs.putInt("AccountID", cardFilter.getKind());
        requestArgs.putString("SystemStatus", cardFilter.getStatus());
        requestArgs.putString("CorpCardNumber", cardFilter.getCode());
        requestArgs.putString("CORP_CARD_OWNER", cardFilter.getNote());
    }

    public void setFilter(KindCriteria cardFilter) {
        this.cardFilter = cardFilter;
        scheduleReload();
    }

    /**
     * The button is stored in emptyView, which setEmptyVisible later shows or hides. Passing null
     * stores null and skips the setup.
     */
    public void bindOrderButton(TextView button) {
        emptyView = button;

        if (emptyView == null) {
            return;
        }

        emptyView.setText(R.string.order_card);
        emptyView.setOnClickListener(v -> onOrderCardClick(v));
    }

    /**
     * Has no null check, so the button must be bound with a non-null view before this is called.
     */
    public void setEmptyVisible(boolean visible) {
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
