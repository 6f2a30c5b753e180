/*
 * Shows the client's corporate cards with a card-status filter panel. onCreate builds a
 * KindCriteria keyed by the account id. createContent builds the cards list presenter and binds
 * the empty text and the order button. createPresenter gives the same criteria object to
 * CardStatusForm. The list reloads by passing that shared criteria to setFilter, first in
 * onActivityCreated and then in onFiltersChanged.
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

import app.criteria.KindCriteria;
import callbacks.ActivityStateHolder;
import filter.CardStatusForm;
import filter.FilterPanel;

public class CorpCardsFragment extends AbstractFilterFragment {

    /**
     * List presenter for the cards. It is null until createContent has run, which is why
     * onFiltersChanged and setFilterMode check it.
     */
    private app.ui.CorpCardsFragment cardsPresenter;
    private KindCriteria cardsFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if( getActivity() != null && ((ActivityStateHolder)getActivity()).isInvalidState() ) {
            return;
        }

        // Missing arguments and a missing "AccountID" both give -1.
        int accountId = getArguments() != null ? getArguments().getInt("AccountID", -1) : -1;
        cardsFilter = new KindCriteria().reset()
                .setKind(accountId);

    }

    @Override
    protected View createContent(LayoutInflater inflater, ViewGroup container) {
        titleView.setText(R.string.corp_cards_title);
        View v =  inflater.inflate(R.layout.fragment_corp_cards, container, false);
        TextView emptyView = v.findViewById(android.R.id.empty);
        TextView orderButton = v.findViewById(R.id.actionsButton);
        ClientProfile profile = MBSClient.getInstance().getForegroundState().getProfile();

        cardsPresenter = new app.ui.CorpCardsFragment(this, profile);
        ViewGroup cardsView = v.findViewById(R.id.corp_cards_list);
        cardsView.addView(cardsPresenter.createView());
        cardsPresenter.setStatusView(emptyView);
        cardsPresenter.bindOrderButton(orderButton);

        return v;
    }

    @Override
    protected FilterPanel createPresenter(Fragment fragment,
                                          ViewGroup toolbarView, ViewGroup panelView) {
        return new CardStatusForm(fragment, toolbarView, panelView, cardsFilter);
    }

    @Override
    public void onFiltersChanged() {
        if( cardsPresenter != null ) {
            cardsPresenter.setFilter(cardsFilter);
        }
    }

    @Override
    protected void setFilterMode(boolean filterMode) {
        super.setFilterMode(filterMode);
        if( cardsPresenter != null ) {
            // The empty-list text is hidden while the filter panel is expanded, so it does not
            // show behind the panel.
            cardsPresenter.setEmptyVisible(!presenter.isExpanded());
        }
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        // Initial load. With no null check here, createContent must have set cardsPresenter before
        // the activity is created.
        cardsPresenter.setFilter(cardsFilter);
    }

}
