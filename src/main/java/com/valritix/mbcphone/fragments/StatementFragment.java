/*
 * Shows an account statement, or a settlements list, under a filter panel supplied through
 * AbstractFilterFragment. onCreate builds one PaymentFilterParams from the arguments, and the
 * PaymentFilterFields panel and the StatementListPresenter share it. When account ids, contractor
 * accounts and contractor BICs are all passed, it switches to a contractors-only custom period.
 * The title shows the masked account number, with the text before the first dot in bold. In
 * settlement mode a fixed title is used and export is hidden.
 */
package com.valritix.mbcphone.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.widget.fields.model.PeriodField;

import app.account.AccountUtils;
import app.account.AmountTextFormatter;
import app.criteria.PaymentFilterParams;
import app.ui.StatementListPresenter;
import callbacks.ActivityStateHolder;
import filter.FilterPanel;
import filter.PaymentFilterFields;

public class StatementFragment extends AbstractFilterFragment {

    private StatementListPresenter statementPresenter;
    /**
     * Null when onCreate returned early on restart; onCreateView uses that null to skip building
     * the view.
     */
    private PaymentFilterParams statementFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (((ActivityStateHolder) getActivity()).isRestarting()) {
            return;
        }

        // Defaults are the current customer, the AccountID argument or -1 if it is absent, and a
        // monthly period. getArguments() must be non-null here.
        statementFilter = new PaymentFilterParams().reset()
                .setCustomerId(AccountUtils.getCurrentCustomerId())
                .setAccountId(getArguments().getInt("AccountID", -1))
                .setPeriodType(PeriodField.PeriodType.MONTH.toString());

        // All three keys must be present; if any is missing, the monthly single-account defaults
        // stay.
        if (getArguments().containsKey("AccountsIds")
                && getArguments().containsKey("CONTRACTORS_ACCOUNTS")
                && getArguments().containsKey("CONTRACTORS_BICS")) {
            statementFilter
                    .setAccountIds(getArguments().getIntArray("AccountsIds"))
                    .setContractorAccounts(getArguments().getStringArray("CONTRACTORS_ACCOUNTS"))
                    .setContractorBics(getArguments().getStringArray("CONTRACTORS_BICS"))
                    .setContractorsOnly(true)
                    .setPeriodType(PeriodField.PeriodType.PERIOD.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a filter (activity restarting) no view is built.
        if (statementFilter == null) {
            return null;
        }
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        if (statementFilter.isSettlement()) {
            titleView.setText(R.string.settlements);
        } else {
            ClientProfile activeProfile = MBSClient.getInstance().getForegroundState().getClientProfile();
            // The account number is masked in the middle before it is formatted into the title
            // string.
            String titleString = getString(R.string.title_account_statement,
                    AccountUtils.maskMiddle(activeProfile.getAccountById(statementFilter.getAccountId()).getAccountNumber(), true));
            // The first dot splits the title. The colour helper gets its index, and the bold span
            // runs from 0 up to but not including it. For example, with the dot at index 9,
            // characters 0 to 8 become bold.
            int dotPosition = titleString.indexOf('.');
            Spannable spannable = AmountTextFormatter.colorSplitSpannable(
                    inflater.getContext(), titleString,
                    R.color.actionbar_text_color,
                    R.color.actionbar_secondary_text_color,
                    dotPosition);
            // Bold is added only when a spannable came back. The text is set either way, with the
            // base typeface reset to normal.
            if (spannable != null) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, titleString.indexOf('.'), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            titleView.setTypeface(null, Typeface.NORMAL);
            titleView.setText(spannable);
        }

        // The subtitle is hidden for both the statement and the settlement title.
        subtitleView.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    protected View createContent(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_statement, container, false);

        ClientProfile client = MBSClient.getInstance().getForegroundState().getClientProfile();

        TextView exportView = rootView.findViewById(R.id.actionsButton);

        statementPresenter = new StatementListPresenter(this, client);

        // In settlement mode the export button is hidden and never bound; otherwise the presenter
        // takes it over.
        if (statementFilter.isSettlement()) {
            exportView.setVisibility(View.GONE);
        } else {
            statementPresenter.bindExportButton(exportView);
        }

        ViewGroup contentWrapper = rootView.findViewById(R.id.statement_list);
        contentWrapper.addView(statementPresenter.createView());

        return rootView;
    }

    @Override
    protected FilterPanel createPresenter(Fragment context, ViewGroup root, ViewGroup container) {
        // The panel gets the same statementFilter instance that the list presenter receives.
        return new PaymentFilterFields(context, root, container, statementFilter);
    }

    @Override
    public void onFiltersChanged() {
        if (statementPresenter != null) {
            // This can run before createContent has built the presenter; onActivityCreated applies the filter
            // later.
            statementPresenter.setFilter(statementFilter);
        }
    }

    @Override
    protected void setFilterMode(boolean isFilterOn) {
        super.setFilterMode(isFilterOn);
        if (statementPresenter != null) {
            // Export is shown only while the inherited presenter is not expanded. The null check
            // covers calls made before createContent has run.
            statementPresenter.setExportVisible(!presenter.isExpanded());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // statementPresenter is built by createContent; it is absent when no view was created.
        if (statementPresenter != null) {
            statementPresenter.setFilter(statementFilter);
        }
    }
}
