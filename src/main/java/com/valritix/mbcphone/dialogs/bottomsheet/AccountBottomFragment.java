/*
 * Shows a bottom sheet for one account, found in the foreground client profile by the "AccountID"
 * argument: its masked number, its balances, any seizure restriction and a menu of account
 * actions. bindAccountDetails decides which rows are visible from the account currency, the
 * customer's feature settings and whether the client card is read-only. Each enabled row sends its
 * clicks to onClick, which dismisses the sheet and passes the account ID to the matching
 * AccountActionListener method. Views are bound with ButterKnife after inflation, so
 * bindAccountDetails can run only after createContentView has bound them.
 */
package com.valritix.mbcphone.dialogs.bottomsheet;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.account.AccountUtils;
import app.account.AmountTextFormatter;
import app.util.ThemeUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Customer;
import com.valritix.mbcphone.structures.FeatureSettings;

public class AccountBottomFragment extends BaseBottomSheetFragment implements View.OnClickListener {

    public final static String TAG = AccountBottomFragment.class.getCanonicalName() + "_TAG";

    /**
     * Optional; when it is null, a tap only dismisses the sheet.
     */
    private AccountActionListener actionListener;
    private ClientProfile clientData;
    private Account account;

    /**
     * These fields are package-private so the binding class in this package can assign them after
     * inflation.
     */
    @BindView(R.id.title) TextView title;
    @BindView(R.id.label_corp_card_count) TextView corpCardCount;
    @BindView(R.id.amount) TextView amount;
    @BindView(R.id.icon_restrictions) View iconRestrictions;
    @BindView(R.id.label_available_balance) TextView labelAvailableBalance;
    @BindView(R.id.available_balance) TextView availableBalance;
    @BindView(R.id.label_account_restriction) TextView labelAccountRestriction;
    @BindView(R.id.account_restriction) TextView accountRestriction;
    @BindView(R.id.item_payments) TextView itemPayments;
    @BindView(R.id.item_statement) View itemStatement;
    @BindView(R.id.item_analytics) View itemAnalytics;
    @BindView(R.id.item_requisites) View itemRequisites;
    @BindView(R.id.item_statement_distribution) View itemStatementsDistribution;
    @BindView(R.id.item_edit) View itemEdit;
    @BindView(R.id.item_corp_cards) View itemCorpCards;
    @BindView(R.id.divider_document_flow) View dividerDocumentFlow;
    @BindView(R.id.item_document_flow) View itemDocumentFlow;

    private void setCounterText(TextView textView, Account account) {
        int visibility = View.GONE;
        // Example: a count of 3 is formatted into the x_mark_count_template string and shown,
        // while a count of 0 or less hides the label.
        if (account.getCorpCardCount() > 0) {
            String value = textView.getContext().getString(R.string.x_mark_count_template,
                    account.getCorpCardCount());
            textView.setText(value);
            visibility = View.VISIBLE;
        }
        textView.setVisibility(visibility);
    }

    private void bindAccountDetails() {
        String accNum = AccountUtils.getMaskedAccountNumber(account);
        double balance = account.getCurrentRest();
        double availableBalance = account.getAvailableRest();

        int amountIntegralColor = ThemeUtils.resolveThemeColor(requireContext(),
                R.string.key_primaryTextColor, R.color.primary_text_color);
        int amountDecimalColor = ThemeUtils.resolveThemeColor(requireContext(),
                R.string.key_secondaryTextColor, R.color.secondary_text_color);

        boolean isRub;
        boolean isTransfersEnabled;

        String currencyCode = account.getCurrency().getCode();
        String transfersLabel;

        // The customer is found by the account's customer name, and its service settings control
        // several of the rows below.
        Customer customer = clientData.getCustomer(account.getCustomerName());

        isRub = AccountUtils.isRubAccount(account);
        isTransfersEnabled = customer.getServiceSettings().isEnabled(
                FeatureSettings.Feature.CUR_TRANSFER);

        title.setText(accNum);
        setCounterText(corpCardCount, account);

        // Each amount shows its integral part in the primary text color and its decimals in the
        // secondary color; the current rest and the available rest are shown separately.
        AmountTextFormatter.setAmountWithDecimalColors(amount, balance, null, currencyCode,
                amountIntegralColor, amountDecimalColor);
        AmountTextFormatter.setAmountWithDecimalColors(this.availableBalance,
                availableBalance, null, currencyCode,
                amountIntegralColor, amountDecimalColor);

        // The restriction block shows when any seizure figure applies; otherwise its label, value
        // and icon are hidden together.
        if (account.getSeizureWholeAmount() != 0 ||
                account.getSeizureAmount() > 0 || account.getSeizureFilingAmount() > 0) {

            // A non-zero whole-amount seizure shows the full current rest; otherwise the partial
            // seizure amount is shown. For example, whole = 0 and seizure = 500 shows 500, and
            // this branch is used even when only the filing amount opened the block.
            double seizureAmount = account.getSeizureWholeAmount() == 0 ?
                    account.getSeizureAmount() : account.getCurrentRest();
            AmountTextFormatter.setAmountWithDecimalColors(this.accountRestriction, seizureAmount,
                    null, currencyCode, amountIntegralColor, amountDecimalColor);
        } else {
            labelAccountRestriction.setVisibility(View.GONE);
            accountRestriction.setVisibility(View.GONE);
            iconRestrictions.setVisibility(View.GONE);
        }

        // A display-in-requisites flag of 0 hides the requisites row whatever the checks below
        // decide.
        if (account.getDisplayInRequisites() == 0) {
            itemRequisites.setVisibility(View.GONE);
        }

        // Both features are queried with false as the fallback value; the restrictions icon gets a
        // click listener only if either one reports enabled.
        boolean isRestrictionsEnabled = customer.getServiceSettings().isEnabledOr(FeatureSettings.Feature.RESTRICTIONS, false);
        boolean isFilingsEnabled = customer.getServiceSettings().isEnabledOr(FeatureSettings.Feature.FILINGS, false);
        if (isRestrictionsEnabled || isFilingsEnabled) {
            iconRestrictions.setOnClickListener(this);
        }

        @DrawableRes int iconId;
        @StringRes int labelId, iconAttrId;
        Drawable icon;
        Context context = requireContext();

        // Rouble accounts label the row as payment orders with the wallet icon, and other
        // currencies as transfers with the settlements icon. Each icon is resolved through the
        // theme, with the drawable as the fallback.
        if (isRub) {
            labelId = R.string.PaymentOrders;
            iconAttrId = R.string.key_paymentsIcon;
            iconId = R.drawable.ic_wallet;
        } else {
            labelId = R.string.transfers;
            iconAttrId = R.string.key_curTransfersIcon;
            iconId = R.drawable.ic_settlements;
        }
        icon = ThemeUtils.loadDrawable(context, iconAttrId, iconId);
        transfersLabel = getString(labelId);

        itemPayments.setOnClickListener(this);
        itemPayments.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        itemPayments.setText(transfersLabel);
        // The row shows for every rouble account, but for other currencies only when currency
        // transfers are enabled for the customer.
        itemPayments.setVisibility(isRub || isTransfersEnabled ? View.VISIBLE : View.GONE);
        itemStatement.setOnClickListener(this);
        itemAnalytics.setOnClickListener(this);
        itemRequisites.setOnClickListener(this);
        itemStatementsDistribution.setOnClickListener(this);
        itemEdit.setOnClickListener(this);

        // A read-only card hides the available balance, analytics, statement distribution and edit
        // rows; requisites stay visible only for rouble accounts.
        if (clientData.getCard().isReadOnly()) {
            labelAvailableBalance.setVisibility(View.GONE);
            this.availableBalance.setVisibility(View.GONE);
            itemAnalytics.setVisibility(View.GONE);
            itemStatementsDistribution.setVisibility(View.GONE);
            itemEdit.setVisibility(View.GONE);
            if (!isRub) {
                itemRequisites.setVisibility(View.GONE);
            }
        }

        // corp cards
        if (customer.getServiceSettings().isEnabled(FeatureSettings.Feature.CORP_CARD)) {
            itemCorpCards.setOnClickListener(this);
        } else {
            itemCorpCards.setVisibility(View.GONE);
        }

        // document flow
        if (customer.getServiceSettings().isEnabled(FeatureSettings.Feature.INVOICES) && isRub) {
            itemDocumentFlow.setOnClickListener(this);
        } else {
            dividerDocumentFlow.setVisibility(View.GONE);
            itemDocumentFlow.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clientData = MBSClient.getInstance().getForegroundState().getClientProfile();
        // A missing argument becomes 0; if no account matches, createContentView returns no view.
        account = clientData.getAccountById(requireArguments().getInt("AccountID", 0));
    }

    @Override
    public void onClick(View v) {
        // The sheet is dismissed before the listener check, so every tap closes it even when no
        // listener is set.
        dismiss();
        if (actionListener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.icon_restrictions:
                actionListener.onRestrictionsClicked(account.getId());
                break;
            case R.id.item_payments:
                // The currency is checked again so the callback matches the label chosen in
                // bindAccountDetails.
                if (AccountUtils.isRubAccount(account)) {
                    actionListener.onPaymentOrdersClicked(account.getId());
                } else {
                    actionListener.onTransfersClicked(account.getId());
                }
                break;
            case R.id.item_statement:
                actionListener.onStatementClicked(account.getId());
                break;
            case R.id.item_analytics:
                actionListener.onAnalyticsClicked(account.getId());
                break;
            case R.id.item_requisites:
                actionListener.onRequisitesClicked(account.getId());
                break;
            case R.id.item_statement_distribution:
                actionListener.onStatementsDistributionClicked(account.getId());
                break;
            case R.id.item_edit:
                actionListener.onEditClicked(account.getId());
                break;
            case R.id.item_corp_cards:
                actionListener.onCorpCardsClicked(account.getId());
                break;
            case R.id.item_document_flow:
                actionListener.onDocumentFlowClicked(account.getId());
                break;
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        // With no account nothing is inflated or bound, so bindAccountDetails never runs on a null
        // account.
        if (account == null) {
            return null;
        }
        View layout = inflater.inflate(R.layout.bottom_fragment_account_details, container, false);
        // Binding must come before bindAccountDetails, which writes to the bound fields.
        ButterKnife.bind(this, layout);
        bindAccountDetails();
        return layout;
    }

    public void setActionListener(AccountActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Every method receives the value of account.getId() for the account the sheet shows.
     */
    public interface AccountActionListener {
        void onTransfersClicked(int accountId);
        void onPaymentOrdersClicked(int accountId);
        void onRestrictionsClicked(int accountId);
        void onCorpCardsClicked(int accountId);
        void onEditClicked(int accountId);
        void onStatementClicked(int accountId);
        void onAnalyticsClicked(int accountId);
        void onStatementsDistributionClicked(int accountId);
        void onDocumentFlowClicked(int accountId);
        void onRequisitesClicked(int accountId);
    }
}
