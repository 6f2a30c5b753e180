/*
 * Shows the full result list for one search group. onCreateView reads the group type and the query
 * from the arguments, sets the title and up-navigation, and builds a SearchDetailsPresenter whose
 * list goes into the data container. onViewCreated schedules the first load, and a successful
 * result for request code 55 schedules another.
 */
package com.valritix.mbcphone.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.widget.presenter.SearchDetailsPresenter;

import app.account.PaymentFormatUtils;
import app.util.ThemeUtils;
import callbacks.ActivityStateHolder;

public class SearchDetailsFragment extends BaseFragment {

    private SearchDetailsPresenter searchDetailsPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
        if( ((ActivityStateHolder)getActivity()).isInvalidState() ) {
            return null;
        }
    	rootView = inflater.inflate(R.layout.fragment_search_details, container, false);
        setupToolbar();
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ThemeUtils.tintActionBarBackIcon((AppCompatActivity)getActivity());
        // SEARCH_DATA_TYPE selects the title text, as for the group headers of the search.
        String searchType = getArguments().getString("SEARCH_DATA_TYPE");
        String title = PaymentFormatUtils.getSearchGroupTitle(getContext(), searchType);
        TextView titleView = rootView.findViewById(R.id.title);
        titleView.setText(title);
        ClientProfile profile = client.getForegroundState().getProfile();
        TextView emptyView = rootView.findViewById(android.R.id.empty);
        // A missing "Search" argument gives an empty query.
        String searchQuery = getArguments().getString("Search", "");
        searchDetailsPresenter = new SearchDetailsPresenter(this, profile);
        searchDetailsPresenter.setStatusView(emptyView);
        searchDetailsPresenter.setQuery(searchQuery);

        ViewGroup dataView = rootView.findViewById(R.id.data);
        dataView.addView(searchDetailsPresenter.createView());
        return rootView;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading is scheduled only after the view exists, since the presenter's list was added to
        // dataView in onCreateView.
        searchDetailsPresenter.scheduleReload();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 55 is handled here: RESULT_OK triggers a reload, any other result is
        // ignored, and other codes go to super.
        if( requestCode == 55 ) {
            if( resultCode == Activity.RESULT_OK ) {
                searchDetailsPresenter.scheduleReload();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
