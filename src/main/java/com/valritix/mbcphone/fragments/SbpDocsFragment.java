/*
 * Shows fast-payment documents, with a type toggle, a filter panel and multi-select over the list.
 * The available types come from the current customer's feature flags in onCreate. A single
 * ListCriteria holds the available types, the selected type and the scope, and is shared by the
 * filter form, the toggle, the list presenter and the payment selector. The selector is the list's
 * data source and the selection bar's source, and it reports validity back to this fragment. The
 * first list load runs in onViewCreated.
 */
package com.valritix.mbcphone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.transition.Transition;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Customer;
import com.valritix.mbcphone.structures.FeatureSettings;
import com.valritix.mbcphone.widget.presenter.BaseCardListPresenter;
import com.valritix.mbcphone.widget.presenter.GroupedListPresenter;
import com.valritix.mbcphone.widget.presenter.SbpDocsListPresenter;

import java.util.ArrayList;
import java.util.List;

import app.account.AccountUtils;
import app.elbetor.actions.MultiSelectionBar;
import app.elbetor.actions.SelectionActionBar;
import app.criteria.ListCriteria;
import filter.FilterPanel;
import filter.QrPaymentFragment;
import app.payment.SbpPaymentSelector;
import callbacks.ActivityStateHolder;

public class SbpDocsFragment extends AbstractFilterFragment implements GroupedListPresenter.ItemSelectListener {

    /**
     * Set in onCreate only when not restoring; getAvailableSbpTypes dereferences it.
     */
    private ClientProfile profile;
    private SbpDocsListPresenter documentsPresenter;

    private ListCriteria sbpSettings;
    /**
     * Shared by the list presenter and MultiSelectionBar; its validity changes reach
     * onValidityChanged in the base class.
     */
    private SbpPaymentSelector sbpDataSource;

    private RadioButton createRadioButton(int id) {
        RadioButton button = new RadioButton(getContext());
        button.setId(id);
        button.setAllCaps(true);
        return button;
    }

    /**
     * Types are added in the fixed order QR, transfers, refunds, each only when its feature is
     * enabled. For example, with only SBP_B2C and SBP_BACK_PAYMENT on, the result is
     * {"SystemFastPay", "SystemFastPayBack"}; with none it is empty.
     */
    private String[] getAvailableSbpTypes() {
        Customer customer = this.profile.getCustomer(AccountUtils.getCurrentCustomerId());
        boolean newQr = customer.getServiceSettings().isEnabled(FeatureSettings.Feature.SBP_NEW_QR);
        boolean b2c = customer.getServiceSettings().isEnabled(FeatureSettings.Feature.SBP_B2C);
        boolean b2b = customer.getServiceSettings().isEnabled(FeatureSettings.Feature.SBP_BACK_PAYMENT);

        List<String> result = new ArrayList<>(3);
        if(newQr) result.add("SystemFastPayQR");
        if(b2c) result.add("SystemFastPay");
        if(b2b) result.add("SystemFastPayBack");
        return result.toArray(new String[0]);
    }

    /**
     * btn_one and any unknown id map to QR. On a real change the criteria are reset before the new
     * type is set, then the panel is repopulated and a list reload is scheduled.
     */
    private void onSbpTypeSelected(RadioGroup group, int checkedId) {
        String criteriaType;
        switch (checkedId) {
            case R.id.btn_three: criteriaType = "SystemFastPayBack"; break;
            case R.id.btn_two: criteriaType = "SystemFastPay"; break;
            case R.id.btn_one:
            default: criteriaType = "SystemFastPayQR";
        }
        if(!criteriaType.equals(sbpSettings.getSelected())) {
            sbpSettings.reset().setSelected(criteriaType);
            presenter.populate();
            documentsPresenter.scheduleReload();
        }
    }

    /**
     * Buttons for unavailable types are still added but kept GONE, so ids stay fixed at btn_one,
     * btn_two and btn_three. The first visible button, in the same priority as onCreate, is checked. The
     * listener is attached only after that check, so the initial selection triggers no reload.
     */
    private void populateTypeButtons(RadioGroup group) {
        // 0 marks that no visible button has been found yet.
        int checkedId = 0;

        group.removeAllViews();

        RadioButton qr = createRadioButton(R.id.btn_one);
        qr.setText(R.string.qr);
        qr.setVisibility(sbpSettings.contains("SystemFastPayQR") ? View.VISIBLE : View.GONE);
        if(qr.getVisibility() == View.VISIBLE)
            checkedId = qr.getId();
        group.addView(qr);

        RadioButton p2p = createRadioButton(R.id.btn_two);
        p2p.setText(R.string.transfers);
        p2p.setVisibility(sbpSettings.contains("SystemFastPay") ? View.VISIBLE : View.GONE);
        if(checkedId == 0 && p2p.getVisibility() == View.VISIBLE)
            checkedId = p2p.getId();
        group.addView(p2p);

        RadioButton p2b = createRadioButton(R.id.btn_three);
        p2b.setText(R.string.refunds);
        p2b.setVisibility(sbpSettings.contains("SystemFastPayBack") ? View.VISIBLE : View.GONE);
        if(checkedId == 0 && p2b.getVisibility() == View.VISIBLE)
            checkedId = p2b.getId();
        group.addView(p2b);

        group.setShowDividers(RadioGroup.SHOW_DIVIDER_MIDDLE);
        group.check(checkedId);
        group.setOnCheckedChangeListener(this::onSbpTypeSelected);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When restoring, nothing below runs, and profile, sbpSettings and sbpDataSource
        // stay null.
        if(getActivity() != null && ((ActivityStateHolder)getActivity()).isRestoring())
            return;

        profile = MBSClient.getInstance().getForegroundState().getProfile();

        // The fallback picks the first available type by priority. With an empty list the last
        // branch still selects SystemFastPayBack.
        sbpSettings = new ListCriteria(getAvailableSbpTypes()).reset();
        String sbpType;
        if(sbpSettings.contains("SystemFastPayQR")) {
            sbpType = "SystemFastPayQR";
        }else if(sbpSettings.contains("SystemFastPay")) {
            sbpType = "SystemFastPay";
        }else {
            sbpType = "SystemFastPayBack";
        }
        sbpSettings.setSelected(sbpType);

        sbpDataSource = new SbpPaymentSelector(profile);
        sbpDataSource.setValidityListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The base call inflates the menu; the filter reaches the selector here only once the list
        // presenter exists.
        super.onCreateOptionsMenu(menu, menuInflater);
        if(documentsPresenter != null) {
            sbpDataSource.setFilter(sbpSettings);
        }
    }

    @Override
    public void applyTransition(Transition transition) {
        // This replaces the base behaviour: FilterTransitions is not started, and the list's
        // RecyclerView and its children are only excluded from the given transition.
        BaseCardListPresenter listPresenter = documentsPresenter;
        if (listPresenter != null && listPresenter.getRecyclerView() != null) {
            transition.excludeTarget(listPresenter.getRecyclerView(), true);
            transition.excludeChildren(listPresenter.getRecyclerView(), true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Initial load; onViewCreated follows onCreateView, so documentsPresenter is already set.
        documentsPresenter.applyFilter(sbpSettings);
    }

    @Override
    protected View createContent(LayoutInflater inflater, ViewGroup parent) {
        View content = inflater.inflate(R.layout.fragment_sbp_docs, parent, false);
        titleView.setText(R.string.sbpDocuments);

        View toggle = content.findViewById(R.id.toggle_layout_container);
        RadioGroup sbpTypesContainer = toggle.findViewById(R.id.btn_container);
        // The toggle is built only for two or more types; otherwise it is hidden, no listener is
        // attached, and the selection stays as onCreate chose it.
        if(sbpSettings.getItems().length > 1) {
            populateTypeButtons(sbpTypesContainer);
        }else {
            toggle.setVisibility(View.GONE);
        }

        TextView actionButton = content.findViewById(R.id.actionButton);
        TextView emptyView = content.findViewById(android.R.id.empty);
        documentsPresenter = new SbpDocsListPresenter(this, profile, this, sbpDataSource);
        documentsPresenter.bindHintView(emptyView);
        documentsPresenter.bindCreateButton(actionButton);
        ((ViewGroup)content.findViewById(R.id.documents)).addView(documentsPresenter.createView());
        return content;
    }

    @Override
    protected FilterPanel createPresenter(Fragment fragment, ViewGroup root,
                                          ViewGroup controlsRoot) {
        return new QrPaymentFragment(this, root, controlsRoot, sbpSettings);
    }

    @Override
    protected SelectionActionBar createSelectionController(BaseFragment fragment,
                                                           ViewGroup controlsRoot,
                                                           ViewGroup actionsRoot) {
        // Both views are inside the content that createContent already added, so they are found in
        // rootView.
        View btnContainer = rootView.findViewById(R.id.toggle_layout_container);
        View actionButton = rootView.findViewById(R.id.actionButton);

        return new MultiSelectionBar(
                this, controlsRoot, actionsRoot,
                sbpDataSource,
                btnContainer, actionButton
        );
    }

    @Override
    protected void setFilterMode(boolean mode) {
        super.setFilterMode(mode);
        // INVISIBLE rather than GONE keeps the toggle's space while the panel is open.
        rootView.findViewById(R.id.toggle_layout_container)
                .setVisibility(presenter.isExpanded() ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onFiltersChanged() {
        // Both the list and the selector get the criteria, and both are skipped until the list
        // presenter exists.
        if(documentsPresenter != null) {
            documentsPresenter.applyFilter(sbpSettings);
            sbpDataSource.setFilter(sbpSettings);
        }
    }

    @Override
    public void onItemSelected(String settings) {
        // The scope picked from a list item is written into the shared criteria, and the panel is
        // repopulated to show it.
        sbpSettings.setScope(settings);
        presenter.populate();
    }

}
