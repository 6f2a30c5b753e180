/*
 * Lists invoices and acts of completed work on the shared filter screen. One InvoiceCriteria,
 * built in onCreate, is shared by the filter form, the document-type toggle and the list
 * presenter. The toggle writes the document type and repopulates the panel, and onFiltersChanged
 * pushes the criteria to the list. The first load runs in onActivityCreated, after createContent
 * has built the list presenter.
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

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.widget.presenter.InvoicesListPresenter;

import app.criteria.InvoiceCriteria;
import filter.FilterPanel;
import filter.InvoiceFilterForm;

/**
 * Счета и акты выполненных работ (документооборот)
 */
public class InvoicesFragment extends AbstractFilterFragment {

    private InvoicesListPresenter invoicesPresenter;
    /**
     * The same instance goes to InvoiceFilterForm, so edits from the form and from the toggle
     * change one object.
     */
    private InvoiceCriteria invoicesFilter;

    private RadioButton createRadioButton(int id) {
        RadioButton button = new RadioButton(getContext());
        button.setId(id);
        button.setAllCaps(true);
        return button;
    }

    /**
     * btn_one maps to OutgoingInvoice and any other id to ActWorkComplete; re-selecting the
     * current type does nothing.
     */
    private void onDocumentTypeSelected(RadioGroup group, int checkedId) {
        String type;
        switch (checkedId) {
            case R.id.btn_one: type = "OutgoingInvoice"; break;
            default: type = "ActWorkComplete";
        }
        if(!type.equals(invoicesFilter.getDocumentType())) {
            invoicesFilter.setDocumentType(type);
            presenter.populate();
        }
    }

    private void populateDocumentTypes(RadioGroup group) {
        group.removeAllViews();

        RadioButton docButton = createRadioButton(R.id.btn_one);
        RadioButton workButton = createRadioButton(R.id.btn_two);

        docButton.setText(R.string.bills);
        workButton.setText(R.string.acts_of_acceptance);
        group.addView(docButton);
        group.addView(workButton);
        // The check happens before the listener is attached, so the initial selection fires no
        // callback and does not touch the filter.
        group.check(R.id.btn_one);
        group.setOnCheckedChangeListener(this::onDocumentTypeSelected);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        invoicesFilter = new InvoiceCriteria().reset();
        if(getArguments() != null) {
            // A missing AccountID yields -1, which still reaches setCount; with no arguments at
            // all setCount is never called.
            int accountId = getArguments().getInt("AccountID", -1);
            invoicesFilter.setCount(accountId);
        }
    }

    @Override
    protected View createContent(LayoutInflater inflater, ViewGroup parent) {
        View content = inflater.inflate(R.layout.fragment_invoices, parent, false);

        // titleView is bound by the time the base onCreateView calls createContent.
        titleView.setText(R.string.document_flow);

        TextView emptyView = content.findViewById(android.R.id.empty);

        // Built here, so it is null until onCreateView has run; onActivityCreated relies on that
        // having happened.
        invoicesPresenter = new InvoicesListPresenter(this, MBSClient.getInstance().getForegroundState().getProfile());
        invoicesPresenter.setStatusView(emptyView);

        ((ViewGroup)content.findViewById(R.id.documents)).addView(invoicesPresenter.createView());
        populateDocumentTypes((RadioGroup)content.findViewById(R.id.btn_container));
        return content;
    }

    @Override
    protected FilterPanel createPresenter(Fragment fragment, ViewGroup root,
                                          ViewGroup controlsRoot) {
        return new InvoiceFilterForm(this, root, controlsRoot, invoicesFilter);
    }

    @Override
    public void onFiltersChanged() {
        // The base onCreateView populates the panel before createContent runs, so filter changes
        // can arrive before the list presenter exists.
        if(invoicesPresenter != null) {
            invoicesPresenter.applyFilter(invoicesFilter);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The initial load uses whatever the filter holds after onCreate.
        invoicesPresenter.applyFilter(invoicesFilter);
    }

}
