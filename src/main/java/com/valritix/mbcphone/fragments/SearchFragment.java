/*
 * Runs a live search from a SearchView. Each text change or submit copies the current text into
 * the SearchPresenter and calls loadData. The listener is attached only between onResume and
 * onPause, alongside the presenter's loading. The query text survives recreation through the
 * "Search" key of the saved state. onViewCreated focuses the field and schedules a first load, and
 * Cancel finishes the activity.
 */
package com.valritix.mbcphone.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.view.styled.StyledMaterialCardView;
import com.valritix.mbcphone.widget.presenter.SearchPresenter;

import callbacks.ActivityStateHolder;

public class SearchFragment extends BaseFragment {

    private SearchPresenter searchPresenter;


    /**
     * Both callbacks run the same query and return false, so the SearchView also keeps its own
     * default handling.
     */
    private final SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            submitQuery();
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            submitQuery();
            return false;
        }
    };

    private void addSearchListener() {
        SearchView searchView = rootView.findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(queryListener);
    }

    /**
     * Cancelling closes the whole activity through getActivity().finish(), not just this fragment.
     */
    private void onCancelClick(View view) {
        getActivity().finish();
    }


    private void removeSearchListener() {
        SearchView searchView = rootView.findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(null);
    }

    /**
     * Reads the text straight from the view each time, so the presenter gets what is on screen,
     * then starts a load.
     */
    private void submitQuery() {
        SearchView searchView = rootView.findViewById(R.id.searchView);
        searchPresenter.setQuery(searchView.getQuery().toString());
        searchPresenter.loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if( ((ActivityStateHolder)getActivity()).isInvalidState() ) {
            return null;
        }
    	rootView = inflater.inflate(R.layout.fragment_search, container, false);

    	StyledMaterialCardView searchContainer = rootView.findViewById(R.id.search_container);
		searchContainer.setCardBackgroundColorRes(R.string.key_null, R.color.white);

    	SearchView searchView = searchContainer.findViewById(R.id.searchView);
        searchView.setQueryHint("");

        rootView.findViewById(R.id.btn_cancel).setOnClickListener(this::onCancelClick);


        ClientProfile profile = client.getForegroundState().getProfile();
        TextView emptyView = rootView.findViewById(android.R.id.empty);

        // A restored instance gets back the text that onSaveInstanceState saved under "Search", while a fresh one
        // starts empty. Passing false to setQuery fills the field without submitting.
        String searchQuery = savedInstanceState != null ? savedInstanceState.getString("Search", "") : "";
        searchView.setQuery(searchQuery, false);
        searchPresenter = new SearchPresenter(this, profile);
        searchPresenter.setStatusView(emptyView);

        // The presenter starts from the same restored or empty text as the field, so the first
        // scheduled load matches what is shown.
        searchPresenter.setQuery(searchQuery);
        ViewGroup dataView = rootView.findViewById(R.id.data);
        dataView.addView(searchPresenter.createView());
        return rootView;
    }

    /**
     * The listener is removed together with the loading pause, and onResume adds both back. Text changes
     * in between trigger no query.
     */
    @Override
    public void onPause() {
        super.onPause();
        removeSearchListener();
        searchPresenter.pauseLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        addSearchListener();
        searchPresenter.resumeLoading();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SearchView searchView = rootView.findViewById(R.id.searchView);
        // When the view lookup returns null nothing is saved, so a restored instance starts with
        // an empty query.
        if( searchView != null ) {
            outState.putString("Search", searchView.getQuery().toString());
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        SearchView searchView = rootView.findViewById(R.id.searchView);
        // The field takes focus as soon as the view exists, ready for typing.
        searchView.requestFocus();
        searchPresenter.scheduleReload();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 55, 2 and 1 are handled here. Each reloads on RESULT_OK and ignores other
        // results, and any other code goes to super.
        if( requestCode == 55 || requestCode == 2 || requestCode == 1 ) {
            if( resultCode == Activity.RESULT_OK ) {
                searchPresenter.scheduleReload();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
