/*
 * Shows a feed of fast-payment operations, with a toggle for all, inflows or outflows and a filter
 * panel. One NumberedCriteria, built in onCreate with a one-month period, is shared by the filter
 * form, the toggle and the list presenter. The toggle changes the criteria level and repopulates
 * the panel, and onFiltersChanged hands the criteria to the list. The first load runs in
 * onActivityCreated, once createContent has built the list presenter.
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

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.widget.fields.model.PeriodField;
import com.valritix.mbcphone.widget.presenter.BaseFragmentListPresenter;
import com.valritix.mbcphone.widget.presenter.SbpOperationsListPresenter;

import app.criteria.NumberedCriteria;
import filter.FilterPanel;
import filter.OperationFilterForm;
import callbacks.ActivityStateHolder;

public class SbpOperationsFragment extends AbstractFilterFragment {

    /**
     * Stays null when the fragment is created during a restore, because onCreate returns early.
     */
    private NumberedCriteria operationsFilter;

    private SbpOperationsListPresenter operationsPresenter;

    private RadioButton createRadioButton(int id) {
        RadioButton button = new RadioButton(getContext());
        button.setId(id);
        button.setAllCaps(true);
        return button;
    }

    /**
     * btn_one maps to level 2, btn_two to 1 and btn_three to 0, and unknown ids fall back to 2.
     * For example, choosing outflows sets level 0 and repopulates the panel; choosing the current
     * level again does nothing.
     */
    private void onFlowTypeSelected(RadioGroup group, int checkedId) {
        int flowType;
        switch (checkedId) {
            case R.id.btn_one: flowType = 2; break;
            case R.id.btn_two: flowType = 1; break;
            case R.id.btn_three: flowType = 0; break;
            default: flowType = 2;
        }
        if(flowType != operationsFilter.getLevel()) {
            operationsFilter.setLevel(flowType);
            presenter.populate();
        }
    }

    private void populateFlowTypes(RadioGroup group) {
        group.removeAllViews();

        RadioButton none = createRadioButton(R.id.btn_one);
        RadioButton flowIn = createRadioButton(R.id.btn_two);
        RadioButton flowOut = createRadioButton(R.id.btn_three);

        none.setText(R.string.label_all);
        flowIn.setText(R.string.inflows);
        flowOut.setText(R.string.outflows);

        group.addView(none);
        group.addView(flowIn);
        group.addView(flowOut);

        group.setShowDividers(RadioGroup.SHOW_DIVIDER_MIDDLE);
        // The listener is attached after the check, so the initial selection leaves the criteria
        // level untouched.
        group.check(R.id.btn_one);
        group.setOnCheckedChangeListener(this::onFlowTypeSelected);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(((ActivityStateHolder)getActivity()).isRestoring())
            return;

        // reset runs first, so the month period is applied on top of default criteria.
        operationsFilter = new NumberedCriteria().reset().setPeriod(PeriodField.PeriodType.MONTH.toString());
    }

    @Override
    public void applyTransition(Transition transition) {
        // This replaces the base transition: the operations RecyclerView and its children are
        // excluded, and FilterTransitions is not started.
        BaseFragmentListPresenter listPresenter = operationsPresenter;
        if (listPresenter != null && listPresenter.getRecyclerView() != null) {
            transition.excludeTarget(listPresenter.getRecyclerView(), true);
            transition.excludeChildren(listPresenter.getRecyclerView(), true);
        }
    }

    @Override
    protected View createContent(LayoutInflater inflater, ViewGroup parent) {
        View content = inflater.inflate(R.layout.fragment_sbp_operations_list, parent, false);

        titleView.setText(R.string.operationsFeed);

        View toggleLayout = content.findViewById(R.id.toggle_layout_container);
        RadioGroup container = toggleLayout.findViewById(R.id.btn_container);
        populateFlowTypes(container);

        ClientProfile profile = MBSClient.getInstance().getForegroundState().getProfile();
        TextView emptyView = content.findViewById(android.R.id.empty);
        // Created in onCreateView, so it is null until the view exists; onFiltersChanged checks
        // for that.
        operationsPresenter = new SbpOperationsListPresenter(this, profile);
        operationsPresenter.setStatusView(emptyView);

        ((ViewGroup)content.findViewById(R.id.operationsList)).addView(operationsPresenter.createView());
        return content;
    }

    @Override
    protected FilterPanel createPresenter(Fragment fragment, ViewGroup root,
                                          ViewGroup controlsRoot) {
        return new OperationFilterForm(this, root, controlsRoot, operationsFilter);
    }

    @Override
    protected void setFilterMode(boolean mode) {
        super.setFilterMode(mode);
        // The toggle is made INVISIBLE while the panel is expanded, keeping its space in the
        // layout.
        rootView.findViewById(R.id.toggle_layout_container)
                .setVisibility(presenter.isExpanded() ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onFiltersChanged() {
        // Skipped when the panel reports changes before createContent has built the list
        // presenter.
        if(operationsPresenter != null) {
            operationsPresenter.setFilter(operationsFilter);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The initial load uses the one-month default set in onCreate.
        operationsPresenter.setFilter(operationsFilter);
    }
}
