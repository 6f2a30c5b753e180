/*
 * Lists the customer's documents, limited to the document types the customer's features allow,
 * with a filter panel. onCreate turns those types into a ScopeCriteria. createContent builds the
 * list presenter and the create button. The DocsFilterForm panel edits the same criteria object.
 * Selecting an item in the list sets the scope and repopulates the panel. The list reloads through
 * load(docsFilter) in onActivityCreated and onFiltersChanged.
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
import com.valritix.mbcphone.structures.Customer;
import com.valritix.mbcphone.structures.FeatureSettings;
import com.valritix.mbcphone.widget.presenter.GroupedListPresenter;
import com.valritix.mbcphone.widget.presenter.MyDocsListPresenter;

import app.account.AccountUtils;
import app.criteria.ScopeCriteria;
import callbacks.ActivityStateHolder;
import filter.DocsFilterForm;
import filter.FilterPanel;

import java.util.ArrayList;
import java.util.List;

public class MyDocsFragment extends AbstractFilterFragment implements GroupedListPresenter.ItemSelectListener {

    private MyDocsListPresenter docsPresenter;
    private ScopeCriteria docsFilter;

    /**
     * Builds the allowed types from the foreground profile and the current customer, in a fixed
     * order: "CancellationRequest" first, then "CurTransfer". Cancellation uses isEnabledOr with
     * whether the profile's card is active as the fallback. Currency transfer needs its feature
     * enabled. With neither feature, the result is an empty array.
     */
    private  String[] getAllowedDocTypes() {
        ClientProfile profile = MBSClient.getInstance().getForegroundState().getClientProfile();
        Customer customer = profile.getCustomer(AccountUtils.getCurrentCustomerId());
        boolean nsiCard = profile.getCard().isActive();
        boolean cancellationEnabled = customer.getServiceSettings().isEnabledOr(FeatureSettings.Feature.CANCELLATION_REQUEST, nsiCard);
        boolean curTransferEnabled = customer.getServiceSettings().isEnabled(FeatureSettings.Feature.CUR_TRANSFER);
        List<String> types = new ArrayList<>(2);
        if ( cancellationEnabled ) {
            types.add("CancellationRequest");
        }
        if( curTransferEnabled ) {
            types.add("CurTransfer");
        }
        return types.toArray(new String[0]);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if( getActivity() != null && ((ActivityStateHolder)getActivity()).isInvalidState() ) {
            return;
        }

        String[] allowedDocTypes = getAllowedDocTypes();
        docsFilter = new ScopeCriteria(allowedDocTypes).reset();
    }

    @Override
    protected View createContent(LayoutInflater inflater, ViewGroup container) {

    	View rootView = inflater.inflate(R.layout.fragment_my_docs, container, false);
        titleView.setText(R.string.my_documents);

        TextView actionButton = rootView.findViewById(R.id.actionButton);

        TextView emptyView = rootView.findViewById(android.R.id.empty);
        // The list container is looked up by the content id from androidx.biometric's R class.
        ViewGroup docsListView = rootView.findViewById(androidx.biometric.R.id.content);
        ClientProfile profile = MBSClient.getInstance().getForegroundState().getClientProfile();
        // This fragment is passed both as the host and as the ItemSelectListener, so list
        // selections come back through onItemSelected.
        docsPresenter = new MyDocsListPresenter(this, profile, this);
        docsListView.addView(docsPresenter.createView());

        // fxOnly is true only when the criteria hold exactly one value and it is "CurTransfer".
        // For example, {"CurTransfer"} gives true, while {"CancellationRequest", "CurTransfer"}
        // gives false.
        boolean fxOnly = docsFilter.getValues().length == 1 && "CurTransfer".equals(docsFilter.getValues()[0]);
        docsPresenter.bindCreateButton(actionButton, fxOnly);

        docsPresenter.setEmptyView(emptyView);

        return rootView;
    }

    @Override
    protected FilterPanel createPresenter(Fragment fragment,
                                          ViewGroup toolbarView, ViewGroup panelView) {
        return new DocsFilterForm(this, toolbarView, panelView, docsFilter);
    }

    @Override
    public void onFiltersChanged() {
        if( docsPresenter != null ) {
            docsPresenter.load(docsFilter);
        }
    }

    @Override
    public void onItemSelected(String type) {
        // Stores the chosen type as the criteria's scope, then has the filter panel presenter
        // populate from the updated criteria.
        docsFilter.setScope(type);
        presenter.populate();
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        // Guarded because createContent may not have built the list presenter.
        if( docsPresenter != null ) {
            docsPresenter.load(docsFilter);
        }
    }

}
