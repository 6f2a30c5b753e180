/*
 * Lists QR codes inside the filter-fragment frame, with a filter panel and a two-option toggle
 * between dynamic and static codes. One LevelCriteria object, qrSettings, is shared: the filter
 * panel from createPresenter edits it, and the list presenter reads it in applyFilter.
 * createContent builds the list presenter, which must exist before onActivityCreated applies the
 * first filter. Later filter changes reapply the criteria, and a type change resets them and
 * repopulates the filter panel.
 */
package com.valritix.mbcphone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.transition.Transition;

import callbacks.ActivityStateHolder;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.widget.presenter.SbpQRCodesListPresenter;

import app.criteria.LevelCriteria;

import filter.FilterPanel;
import filter.QrCodeFilterFragment;

public class SbpQrCodesFragment extends AbstractFilterFragment {
    private ClientProfile customerData;
    private SbpQRCodesListPresenter qrCodesPresenter;
    /**
     * Shared criteria; the filter panel from createPresenter receives this same instance.
     */
    private LevelCriteria qrSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ((getActivity() != null) && ((ActivityStateHolder) getActivity()).isRestarting()) {
            return;
        }
        customerData = MBSClient.getInstance().getForegroundState().getClientProfile();
        // The criteria start from a reset state each time the fragment is created.
        qrSettings = new LevelCriteria().reset();
    }

    @Override
    public void applyTransition(Transition transitionManager) {
        // The recycler and its children are left out of the transition.
        if ((qrCodesPresenter != null) && (qrCodesPresenter.getRecyclerView() != null)) {
            transitionManager.excludeTarget(qrCodesPresenter.getRecyclerView(), true);
            transitionManager.excludeChildren(qrCodesPresenter.getRecyclerView(), true);
        }
    }

    @Override
    protected View createContent(LayoutInflater inflater, ViewGroup listBlock) {
        View root = inflater.inflate(R.layout.fragment_sbp_qr_codes, listBlock, false);

        titleView.setText(R.string.qr);
        setupRadioOptions((RadioGroup) root
                .findViewById(R.id.toggle_layout_container)
                .findViewById(R.id.btn_container));

        TextView actionButton = root.findViewById(R.id.actionButton);
        TextView statusView = root.findViewById(android.R.id.empty);

        // The list presenter writes its state into the empty view and handles the create button.
        qrCodesPresenter = new SbpQRCodesListPresenter(this, customerData);
        qrCodesPresenter.setStatusView(statusView);
        qrCodesPresenter.bindCreateButton(actionButton);

        ((ViewGroup) root.findViewById(R.id.documents)).addView(qrCodesPresenter.createView());

        return root;
    }

    @Override
    protected FilterPanel createPresenter(Fragment fragment, ViewGroup filtersBlock,
                                          ViewGroup listBlock) {
        return new QrCodeFilterFragment(this, filtersBlock, listBlock, qrSettings);
    }

    @Override
    protected void setFilterMode(boolean enabled) {
        super.setFilterMode(enabled);
        // INVISIBLE hides the type toggle while the filter panel is expanded but keeps its space
        // in the layout.
        rootView.findViewById(R.id.toggle_layout_container)
                .setVisibility(presenter.isExpanded() ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onFiltersChanged() {
        // The list presenter exists only after createContent, so filter changes before that are
        // ignored.
        if (qrCodesPresenter != null) {
            qrCodesPresenter.applyFilter(qrSettings);
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedState) {
        super.onActivityCreated(savedState);
        // First filter pass, which relies on createContent having built the list presenter.
        qrCodesPresenter.applyFilter(qrSettings);
    }

    /**
     * A fixed id lets the group's check call and onQrTypeChanged recognise each button.
     */
    private RadioButton createRadioButton(int id) {
        RadioButton result = new RadioButton(getContext());
        result.setId(id);
        result.setAllCaps(true);
        return result;
    }

    private void setupRadioOptions(RadioGroup container) {
        container.removeAllViews();

        RadioButton btnOne = createRadioButton(R.id.btn_one);
        btnOne.setText(R.string.dynamicQrLabel);
        container.addView(btnOne);

        RadioButton btnTwo = createRadioButton(R.id.btn_two);
        btnTwo.setText(R.string.staticQrLabel);
        container.addView(btnTwo);

        container.setShowDividers(RadioGroup.SHOW_DIVIDER_MIDDLE);
        // btn_one is checked before the listener is attached, so the initial selection does not
        // call onQrTypeChanged.
        container.check(R.id.btn_one);
        container.setOnCheckedChangeListener((group, checkedId) -> onQrTypeChanged(group, checkedId));
    }

    private void onQrTypeChanged(RadioGroup group, int checkedId) {
        // btn_two maps to type code "01", and any other id, btn_one included, maps to "02".
        // Switching to btn_two while the code is "02" resets the criteria, sets "01" and
        // repopulates the filter panel; a code equal to the current one changes nothing.
        String newTypeCode = (checkedId != R.id.btn_two) ? "02" : "01";
        if (!newTypeCode.equals(qrSettings.getTypeCode())) {
            qrSettings.reset().setTypeCode(newTypeCode);
            presenter.populate();
        }
    }
}
