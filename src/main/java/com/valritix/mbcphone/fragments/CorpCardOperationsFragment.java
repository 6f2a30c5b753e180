/*
 * Lists operations for one corporate card, with a period and amount filter panel. onCreate builds
 * a StatusCriteria from the arguments. createContent builds the list presenter around that card.
 * createPresenter hands the same criteria object to the PeriodAmountForm panel. Because both hold
 * one shared criteria instance, panel edits reach the list whenever onFiltersChanged or
 * onActivityCreated passes it to setFilter.
 */
package com.valritix.mbcphone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.CorpCard;
import com.valritix.mbcphone.widget.fields.model.PeriodField;

import app.criteria.StatusCriteria;
import callbacks.ActivityStateHolder;
import filter.FilterPanel;
import filter.PeriodAmountForm;

public class CorpCardOperationsFragment extends AbstractFilterFragment {

    /**
     * The app.ui presenter that draws the operations list, its status text and the export button.
     * It is null until createContent runs, which is why onFiltersChanged and setFilterMode check
     * it first.
     */
    private app.ui.CorpCardOperationsFragment operationsPresenter;

    private StatusCriteria operationsFilter;
    private CorpCard corpCard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if( getActivity() != null && ((ActivityStateHolder)getActivity()).isInvalidState() ) {
            return;
        }

        // The arguments must be present here. "CorpCard" holds the parcelled card, and "AccountID"
        // falls back to -1 when absent.
        corpCard = getArguments().getParcelable("CorpCard");
        int accountId = getArguments().getInt("AccountID", -1);

        // The filter starts from reset(), is keyed by the account id and uses the month period, so
        // the first load covers a month.
        operationsFilter = new StatusCriteria().reset()
                .setKind(accountId)
                .setPeriod(PeriodField.PeriodType.MONTH.toString());
    }

    @Override
    protected View createContent(LayoutInflater inflater, ViewGroup container) {
        titleView.setText(R.string.operations);
        View v =  inflater.inflate(R.layout.fragment_corp_card_operations, container, false);
        ClientProfile profile = MBSClient.getInstance().getForegroundState().getProfile();
        TextView exportButton = v.findViewById(R.id.export_button);
        TextView emptyView = v.findViewById(android.R.id.empty);

        operationsPresenter = new app.ui.CorpCardOperationsFragment(getActivity(), this, profile, corpCard);
        ViewGroup operationsView = v.findViewById(R.id.operationsList);
        operationsView.addView(operationsPresenter.createView());
        operationsPresenter.setStatusView(emptyView);
        operationsPresenter.bindExportButton(exportButton);
        return v;
    }

    @Override
    protected FilterPanel createPresenter(
            Fragment fragment, ViewGroup toolbarView, ViewGroup panelView) {
        return new PeriodAmountForm(fragment, toolbarView, panelView, operationsFilter);
    }

    @Override
    public void onFiltersChanged() {
        if( operationsPresenter != null ) {
            operationsPresenter.setFilter(operationsFilter);
        }
    }

    @Override
    protected void setFilterMode(boolean filterMode) {
        super.setFilterMode(filterMode);
        if( operationsPresenter != null ) {
            // The export button is shown only while the filter panel is collapsed.
            operationsPresenter.setExportVisible(!presenter.isExpanded());
        }
    }


    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        // First load, once the activity exists. There is no null check here, so createContent must
        // already have set operationsPresenter.
        operationsPresenter.setFilter(operationsFilter);
    }


}
