/*
 * Lists document templates for the current customer and account, with optional radio buttons that
 * switch the document type being listed. onCreate builds a TemplateCriteria filter and the list
 * presenter. onCreateView places the presenter's view and the type buttons, and onViewCreated
 * applies the filter and schedules the first load. The buttons appear only when the customer has
 * the INVOICES feature enabled, and each selection rewrites the filter's document type and reloads
 * the list. When the host asks to skip setup, none of this is created.
 */
package com.valritix.mbcphone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Customer;
import com.valritix.mbcphone.structures.FeatureSettings;

import app.account.AccountUtils;
import app.criteria.TemplateCriteria;
import app.util.ThemeUtils;
import callbacks.ActivityStateHolder;

public class TemplatesFragment extends BaseFragment {
    // ListView presenter object
    private app.ui.TemplatesFragment templatesPresenter;

    // Filter criteria object
    private TemplateCriteria templateFilter;

    /**
     * Set in onCreate from the current customer's feature settings; it is false when no customer
     * is found for the current id.
     */
    private boolean invoicesAllowed;

    // Type buttons logic
    private RadioButton createRadioButton(int id) {
        // Buttons are built in code with fixed ids so that onTypeSelected can tell them apart by
        // id.
        RadioButton btn = new RadioButton(getContext());
        btn.setId(id);
        btn.setAllCaps(true);
        return btn;
    }

    /**
     * Only the first slot of the document-type array is overwritten, so the one-element array from
     * onCreate is reused. btn_one and any other id fall to the default branch and pick
     * PaymentOrder; for example, checking btn_three stores "ActWorkComplete", then passes the
     * filter to the presenter and reloads it.
     */
    private void onTypeSelected(RadioGroup group, int i) {
        switch (i) {
            default:
                templateFilter.getDocumentTypes()[0] = "PaymentOrder";
                break;
            case R.id.btn_two:
                templateFilter.getDocumentTypes()[0] = "OutgoingInvoice";
                break;
            case R.id.btn_three:
                templateFilter.getDocumentTypes()[0] = "ActWorkComplete";
                break;
        }
        templatesPresenter.setFilter(templateFilter);
        templatesPresenter.scheduleReload();
    }

    private void setupTypeButtons(View panel, RadioGroup btnContainer) {
        if (invoicesAllowed) {
            // Any buttons from the layout are removed first, so only the three created below
            // remain.
            btnContainer.removeAllViews();
            RadioButton btnOne = createRadioButton(R.id.btn_one),
                    btnTwo = createRadioButton(R.id.btn_two),
                    btnThree = createRadioButton(R.id.btn_three);

            btnOne.setText(R.string.PaymentOrders);
            btnTwo.setText(R.string.bills);
            btnThree.setText(R.string.acts_of_acceptance);

            btnContainer.addView(btnOne);
            btnContainer.addView(btnTwo);
            btnContainer.addView(btnThree);
            btnContainer.setShowDividers(RadioGroup.SHOW_DIVIDER_MIDDLE);

            // btn_one is checked before the listener is attached, so this initial selection does
            // not trigger onTypeSelected or a reload; the PaymentOrder filter from onCreate
            // already matches it.
            btnContainer.check(R.id.btn_one);

            btnContainer.setOnCheckedChangeListener((radioGroup, i) -> TemplatesFragment.this.onTypeSelected(radioGroup, i));

        } else {
            // Without invoices, the whole toggle panel is hidden and the filter stays on
            // PaymentOrder.
            panel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (((ActivityStateHolder) getActivity()).shouldSkipSetup())
            return;
        // Prepare filter criteria object
        ClientProfile profile = client.getForegroundState()
                .getClientProfile();

        Customer customer = profile.getCustomer(AccountUtils.getCurrentCustomerId());
        invoicesAllowed = customer != null && customer.getServiceSettings().isEnabled(FeatureSettings.Feature.INVOICES);

        int accNumber = AccountUtils.getCurrentAccountId();
        int[] accIds;
        // When no account is selected, the filter uses every account id of the current customer's
        // group in "RUR"; otherwise it is limited to the single current account.
        if (AccountUtils.isNoAccountId(accNumber)) {
            accIds = profile.getGroup(AccountUtils.getCurrentCustomerId()).getIdsForCurrency("RUR");
        } else {
            accIds = new int[] { accNumber };
        }

        // The filter starts with PaymentOrder, which matches the default radio selection.
        templateFilter = new TemplateCriteria().reset()
                .setDocumentTypes(new String[]{"PaymentOrder"})
                .setAccountIds(accIds);

        // Create new presenter
        templatesPresenter = new app.ui.TemplatesFragment(this, profile);
        templatesPresenter.setSelectionMode(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (((ActivityStateHolder) getActivity()).shouldSkipSetup())
            return null;

        rootView = inflater.inflate(R.layout.fragment_templates, container, false);
        setupToolbar();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ThemeUtils.tintActionBarBackIcon((AppCompatActivity) getActivity());

        View typeBtnsPanel = rootView.findViewById(R.id.toggle_layout_container);
        // setupTypeButtons receives the panel so it can hide it, and the panel's btn_container so
        // it can fill it.
        setupTypeButtons(typeBtnsPanel, typeBtnsPanel.findViewById(R.id.btn_container));
        TextView panelTitle = rootView.findViewById(R.id.title);
        panelTitle.setText(R.string.templates);

        ViewGroup listContainerView = rootView.findViewById(R.id.templates);
        listContainerView.addView(templatesPresenter.createView());

        TextView emptyView = rootView.findViewById(android.R.id.empty);
        templatesPresenter.setStatusView(emptyView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs only when onCreateView returned a view, so the presenter and filter from
        // onCreate exist here, and it performs the initial load.
        templatesPresenter.setFilter(templateFilter);
        templatesPresenter.scheduleReload();
    }
}
