/*
 * onCreate reads the profile and the account, checks the RESTRICTIONS and FILINGS features, and
 * builds a SeizureRequest. createContent sets the title, creates the list presenter for the
 * request's seizure type and sets up the toggle. The SeizureFilter panel edits the same request.
 * Switching the toggle changes the seizure type, replaces the presenter and its view, and
 * repopulates the panel. Filter changes and onActivityCreated push the request into whichever
 * presenter is current.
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

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Customer;
import com.valritix.mbcphone.structures.FeatureSettings;
import com.valritix.mbcphone.widget.presenter.BaseFragmentListPresenter;

import app.account.AccountUtils;
import app.criteria.SeizureRequest;
import app.ui.FilingsListPresenter;
import app.ui.RestrictionsPresenter;
import callbacks.ActivityStateHolder;
import filter.FilterPanel;
import filter.SeizureFilter;

/**
 * Shows restrictions, filings, or both with a toggle between them. Which ones appear depends on
 * customer features read in onCreate.
 */
public class SeizuresFragment extends AbstractFilterFragment {

    /**
     * Holds either a RestrictionsPresenter or a FilingsListPresenter, chosen by the request's
     * seizure type. bindPresenter casts it back by the same test, so the type and the presenter
     * must change together.
     */
    private BaseFragmentListPresenter seizuresPresenter;
    private SeizureRequest seizuresFilter;

    private ClientProfile clientProfile;
    private ViewGroup seizuresContainer;
    private TextView emptyView;


    /**
     * The buttons are built in code with the ids btn_one and btn_two, which onSeizureTypeChanged
     * uses to tell the types apart.
     */
    private RadioButton createRadioButton(int id) {
        RadioButton radioButton = new RadioButton(getContext());
        radioButton.setId(id);
        radioButton.setAllCaps(true);
        return radioButton;
    }

    /**
     * The final branch means filings only. onCreate throws when neither feature is enabled.
     */
    private int getTitleResId() {
        if( seizuresFilter.isRestrictionsEnabled() && seizuresFilter.isFilingsEnabled() ) {
            return R.string.restrictions_and_filing_title;
        } else if( seizuresFilter.isRestrictionsEnabled() ) {
            return R.string.restrictions;
        } else  {
            return R.string.filings;
        }
    }


    private void onSeizureTypeChanged(RadioGroup radioGroup, int checkedId) {
        // btn_one maps to "accountseizure", and any other id, which for the two buttons built here
        // means btn_two, maps to "warningcard". Re-selecting the current type does nothing.
        String seizureType = checkedId == R.id.btn_one ? "accountseizure" : "warningcard";
        if( !seizureType.equals(seizuresFilter.getSeizureType()) ) {
            // Order matters here: the type is set first so that createSeizurePresenter builds the
            // matching presenter, and only then does populate refresh the panel.
            seizuresFilter.setSeizureType(seizureType);
            createSeizurePresenter();
            presenter.populate();
        }
    }

    private void bindPresenter() {
        // Uses the same string test as createSeizurePresenter, so each cast matches the presenter
        // built for the current type.
        if( "accountseizure".equals(seizuresFilter.getSeizureType()) ) {
            ((RestrictionsPresenter)seizuresPresenter).setFilter(seizuresFilter);
        } else {
            ((FilingsListPresenter)seizuresPresenter).setFilter(seizuresFilter);
        }
    }

    private void createSeizurePresenter() {
        if( "accountseizure".equals(seizuresFilter.getSeizureType()) ) {
            seizuresPresenter = new RestrictionsPresenter(this, clientProfile);
        } else {
            seizuresPresenter = new FilingsListPresenter(this, clientProfile);
        }
        seizuresPresenter.setStatusView(emptyView);
        // Clears the previous presenter's view so that only one list is shown after a switch.
        seizuresContainer.removeAllViews();
        seizuresContainer.addView(seizuresPresenter.createView());
    }


    private void setupToggle(View toggleContainer, RadioGroup radioGroup) {
        // The toggle appears only when both features are on, with restrictions checked. check runs
        // before the listener is attached, so setup does not call onSeizureTypeChanged. With a
        // single feature the whole container is hidden and no listener is set, so the type never
        // changes.
        if( seizuresFilter.isRestrictionsEnabled() && seizuresFilter.isFilingsEnabled() ) {
            radioGroup.removeAllViews();
            RadioButton restrictionsButton = createRadioButton(R.id.btn_one);
            RadioButton filingsButton = createRadioButton(R.id.btn_two);
            restrictionsButton.setText(R.string.restrictions);
            filingsButton.setText(R.string.filings);
            radioGroup.addView(restrictionsButton);
            radioGroup.addView(filingsButton);
            radioGroup.check(R.id.btn_one);
            radioGroup.setOnCheckedChangeListener(this::onSeizureTypeChanged);
        } else {
            toggleContainer.setVisibility(View.GONE);
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if( getActivity() != null && ((ActivityStateHolder)getActivity()).isInvalidState() ) {
            return;
        }

        clientProfile = client.getForegroundState().getClientProfile();
        // With arguments, a missing "AccountID" reads as 0. Without arguments, the current account
        // id is used.
        int accountId = getArguments() != null ? getArguments().getInt("AccountID") : AccountUtils.getCurrentAccountId();

        Customer customer = clientProfile.getCustomer(AccountUtils.getCurrentCustomerId());
        // A null customer counts as both features being off, which leads to the exception below.
        boolean canViewRestrictions = customer != null && customer.getServiceSettings().isEnabled(FeatureSettings.Feature.RESTRICTIONS);
        boolean canViewFilings = customer != null && customer.getServiceSettings().isEnabled(FeatureSettings.Feature.FILINGS);
        // Failing here guarantees that every request built below has at least one of the two types
        // enabled.
        if( !canViewRestrictions && !canViewFilings ) {
            throw new RuntimeException("Restrictions and Filing disabled for current customer!");
        }

        seizuresFilter = new SeizureRequest(canViewRestrictions, canViewFilings).reset().setAccountId(accountId);

    }

    @Override
    public void applyTransition(Transition transition) {
        // Keeps the list and its children out of the transition. The step is skipped until
        // createContent has made a presenter.
        if( seizuresPresenter != null && seizuresPresenter.getRecyclerView() != null ) {
            transition.excludeTarget(seizuresPresenter.getRecyclerView(), true);
            transition.excludeChildren(seizuresPresenter.getRecyclerView(), true);
        }
    }

    @Override
    protected View createContent(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.fragment_seizures, container, false);
        titleView.setText(getTitleResId());
        seizuresContainer = v.findViewById(R.id.seizures);
        emptyView = v.findViewById(android.R.id.empty);
        createSeizurePresenter();
        View toggleContainer = v.findViewById(R.id.toggle_layout_container);
        RadioGroup radioContainer = toggleContainer.findViewById(R.id.btn_container);
        setupToggle(toggleContainer, radioContainer);
        return v;
    }

    @Override
    protected FilterPanel createPresenter(Fragment fragment,
                                          ViewGroup toolbarView, ViewGroup panelView) {
        return new SeizureFilter(this, toolbarView, panelView, seizuresFilter);
    }

    @Override
    public void onFiltersChanged() {
        if( seizuresPresenter != null ) {
            bindPresenter();
        }
    }

    @Override
    protected void setFilterMode(boolean filterMode) {
        super.setFilterMode(filterMode);
        RadioGroup rg = rootView.findViewById(R.id.btn_container);
        // While the filter panel is expanded, each child of the toggle group is disabled so the
        // seizure type can't change mid-edit. The buttons are enabled again when the panel
        // collapses.
        for( int i=0; i<rg.getChildCount(); i++) {
            rg.getChildAt(i).setEnabled(!presenter.isExpanded());
        }

    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        // First load into the presenter that createContent made for the current type.
        bindPresenter();
    }

}
