/*
 * Shows one statement document in a bottom sheet: date, counterparty, ground, amounts, bank
 * details, and a set of actions that depends on currency, direction and permissions. onCreate
 * reads the client profile, the document and the account id. createContentView binds the views and
 * calls bindFields, which uses isRub and isCredit to choose labels, hide rows and decide which
 * actions get this fragment as their click listener. onClick dismisses the sheet and forwards the
 * chosen action to StatementDocListener. Bus delivery is paused in onPause, resumed in onResume
 * and onDismiss, and stopped in onDestroyView.
 */
package com.valritix.mbcphone.dialogs.bottomsheet;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.account.AccountUtils;
import app.account.AmountTextFormatter;
import app.account.DateUtils;
import app.util.ThemeUtils;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Customer;
import com.valritix.mbcphone.structures.FeatureSettings;
import com.valritix.mbcphone.structures.StatementDoc;

import java.util.concurrent.ConcurrentHashMap;

import bus.BusRegistry;
import app.contract.DataReceiverHolder;
import app.cache.PendingTaskReceiver;

public class StatementDocBottomFragment extends BaseBottomSheetFragment implements View.OnClickListener, DataReceiverHolder {
    public static final String TAG = StatementDocBottomFragment.class.getCanonicalName() + "_TAG";

    /**
     * Read from the "StatementDoc" argument. onCreate calls getStatus on it at once, so the
     * argument must be present.
     */
    private StatementDoc statementDoc;
    /**
     * True only when the document status equals 1. It picks the amount sign, the account label,
     * and which of back or repeat payment actionTwo offers.
     */
    private boolean isCredit;
    /**
     * Defaults to -1 when "AccountID" is absent. It is used to look up the currency and
     * permissions in the session.
     */
    private int accountId;

    @BindView(R.id.date)
    TextView date;
    @BindView(R.id.contractor)
    TextView contractor;
    @BindView(R.id.ground)
    TextView ground;
    @BindView(R.id.amount)
    TextView amount;
    @BindView(R.id.item_action_create_act_of_acceptance)
    TextView actionCreateActOfAcceptance;
    @BindView(R.id.item_action_create_bill)
    TextView actionCreateBill;
    @BindView(R.id.item_action_one)
    TextView actionOne;
    @BindView(R.id.item_action_two)
    TextView actionTwo;
    @BindView(R.id.item_action_three)
    TextView actionThree;
    @BindView(R.id.doc_number)
    TextView docNumber;
    @BindView(R.id.label_target_account)
    TextView labelTargetAccount;
    @BindView(R.id.target_account)
    TextView targetAccount;
    @BindView(R.id.inn_contractor)
    TextView innContractor;
    @BindView(R.id.payment_account)
    TextView paymentAccount;
    @BindView(R.id.label_bank_bic)
    TextView labelBankBic;
    @BindView(R.id.bank_bic)
    TextView bankBic;
    @BindView(R.id.bank_name)
    TextView bankName;
    @BindView(R.id.label_bank_corr_account)
    TextView labelBankCorrAccount;
    @BindView(R.id.bank_corr_account)
    TextView bankCorrAccount;
    @BindView(R.id.label_nat_equivalent)
    TextView labelNatEquivalent;
    @BindView(R.id.nat_equivalent)
    TextView natEquivalent;

    private StatementDocListener listener;

    /**
     * Profile of the foreground state, captured in onCreate; currency, accounts, customer and card
     * restriction are all read from it.
     */
    private ClientProfile session;
    /**
     * Pending receivers returned by getReceivers; null before onActivityCreated and after
     * onDestroyView.
     */
    private ConcurrentHashMap<String, PendingTaskReceiver> requests;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The profile is read before the arguments, and every bind step below relies on it.
        session = MBSClient.getInstance().getForegroundState().getProfile();
        statementDoc = getArguments().getParcelable("StatementDoc");
        accountId = getArguments().getInt("AccountID", -1);
        // For example, status 1 gives isCredit true; 0 or any other value gives false.
        isCredit = (1 == statementDoc.getStatus());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The subscription is stopped before the map is dropped, so getReceivers returns null from
        // here until onActivityCreated runs again.
        stopSubscription();
        requests = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseSubscription();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeSubscription();
    }

    public void pauseSubscription() {
        BusRegistry.pause(this);
    }

    private void bindFields() {
        // Computed once and passed down, so amounts, actions and bank labels agree on the currency
        // case.
        boolean isRub = AccountUtils.isRubCurrency(accountId, session);

        contractor.setText(statementDoc.getRecordId());
        ground.setText(statementDoc.getMessage());

        bindDate();
        bindAmounts(isRub);
        bindActions(isRub);

        docNumber.setText(statementDoc.getTitle());

        // Credit documents label the account as the enrollment account; all others label it as the
        // payer account.
        labelTargetAccount.setText(isCredit ? R.string.enrollment_account : R.string.payer_account);

        targetAccount.setText(statementDoc.getDocumentNumber());

        innContractor.setText(statementDoc.getPayerInn());

        paymentAccount.setText(statementDoc.getReceiverAccount());

        // Rouble accounts get the bank BIC label and a correspondent account row. Other accounts
        // get the BIC/SWIFT label and lose that row.
        labelBankBic.setText(
                isRub ? R.string.bank_bic : R.string.bic_swift);
        bankBic.setText(statementDoc.getKpp());
        bankName.setText(statementDoc.getBankCode());

        if (isRub) {
            bankCorrAccount.setText(statementDoc.getReceiverInn());
        } else {
            labelBankCorrAccount.setVisibility(View.GONE);
            bankCorrAccount.setVisibility(View.GONE);
        }
    }

    private void bindDate() {
        // Date and time both come from the same getDateTime value and fill the two slots of the
        // executed_at_date_in_time template.
        String dateFormatted = DateUtils.formatDateOrPlaceholder(statementDoc.getDateTime());
        String time = DateUtils.formatTime(statementDoc.getDateTime());
        String executedAt = date.getContext().getString(R.string.executed_at_date_in_time,
                dateFormatted, time);
        date.setText(executedAt);
    }

    private void bindAmounts(boolean isRub) {
        // Theme colours, with resource colours as fallbacks, are passed to the formatter as the
        // two colours for each amount.
        int primary = ThemeUtils.resolveThemeColor(getContext(), R.string.key_primaryTextColor,
                R.color.primary_text_color);
        int secondary = ThemeUtils.resolveThemeColor(getContext(), R.string.key_secondaryTextColor,
                R.color.secondary_text_color);
        // The prefix is "+" for a credit document and "-" for any other.
        String prefix = isCredit ? "+" : "-";
        String currency = AccountUtils.resolveCurrencyCode(accountId, session);
        AmountTextFormatter.setAmountWithDecimalColors(amount, statementDoc.getAmount(), prefix,
                currency, primary, secondary);

        // Non-rouble accounts also show getFee formatted with code "RUR" in the
        // national-equivalent row; rouble accounts hide that row.
        if (!isRub) {
            AmountTextFormatter.setAmountWithDecimalColors(natEquivalent, statementDoc.getFee(),
                    null, "RUR", primary, secondary);
        } else {
            labelNatEquivalent.setVisibility(View.GONE);
            natEquivalent.setVisibility(View.GONE);
        }
    }

    private void bindActions(boolean isRub) {
        Context context = actionOne.getContext();

        // Requires at least one rouble account for the current customer, filtered with the codes 0
        // and 4; with none, no payment actions are offered.
        boolean hasRurAccounts = !session.getRurAccounts(AccountUtils.getCurrentCustomerId(),
                new int[]{0, 4})
                .isEmpty();

        // A foreign-currency document, or a customer with no matching rouble account, hides the
        // four payment actions. actionThree is decided separately below.
        if (!isRub || !hasRurAccounts) {
            actionCreateActOfAcceptance.setVisibility(View.GONE);
            actionCreateBill.setVisibility(View.GONE);
            actionOne.setVisibility(View.GONE);
            actionTwo.setVisibility(View.GONE);
        } else {
            boolean isChangeEnabled = AccountUtils.isAccountAllowed(session, accountId);

            // Create template is offered only for a non-credit document that has a document type,
            // on an account that allows changes.
            if (!isChangeEnabled || isCredit || TextUtils.isEmpty(statementDoc.getDocumentType())) {
                actionOne.setVisibility(View.GONE);
            } else {
                actionOne.setText(R.string.create_template);
                Drawable drawable = ThemeUtils.loadDrawable(context,
                        R.string.key_createTemplateIcon, R.drawable.ic_star);
                actionOne.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
                actionOne.setOnClickListener(this);
            }

            // Only a "PaymentOrder" can be repeated, paid back, or turned into an act or a bill.
            boolean isCreationEnabled = "PaymentOrder".equals(statementDoc.getPaymentType());
            if (isChangeEnabled && isCreationEnabled) {
                Customer customer = session.getCustomer(AccountUtils.getCurrentCustomerId());
                // A missing customer counts as having no invoice support.
                boolean billsSupported = customer != null && customer.getServiceSettings()
                        .isEnabled(FeatureSettings.Feature.INVOICES);

                // Act and bill actions need a credit document and the INVOICES feature. For
                // example, a debit payment order on an allowed account shows repeat payment only.
                if (isCredit && billsSupported) {
                    actionCreateActOfAcceptance.setOnClickListener(this);
                    actionCreateBill.setOnClickListener(this);
                } else {
                    actionCreateActOfAcceptance.setVisibility(View.GONE);
                    actionCreateBill.setVisibility(View.GONE);
                }

                // Credit documents offer back payment and debits offer repeat payment, each with
                // its own themed icon; onClick uses isCredit the same way to choose the callback.
                actionTwo.setText(isCredit ? R.string.back_payment : R.string.repeat_payment);

                int keyId = isCredit ? R.string.key_rePaymentIcon : R.string.key_repeatPaymentIcon;
                int iconId = isCredit ? R.drawable.ic_repayment : R.drawable.ic_repeat;
                Drawable drawable = ThemeUtils.loadDrawable(context, keyId, iconId);
                actionTwo.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
                actionTwo.setOnClickListener(this);

            } else {
                actionCreateActOfAcceptance.setVisibility(View.GONE);
                actionCreateBill.setVisibility(View.GONE);
                actionTwo.setVisibility(View.GONE);
            }
        }

        // Send receipt ignores currency and permissions and depends only on the card not being
        // restricted.
        if (!session.getCard().isRestricted()) {
            actionThree.setText(R.string.send_receipt);
            Drawable drawable = ThemeUtils.loadDrawable(context, R.string.key_sendReceiptIcon,
                    R.drawable.ic_mail);
            actionThree.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
            actionThree.setOnClickListener(this);
        } else {
            actionThree.setVisibility(View.GONE);
        }
    }

    @Override
    public DataReceiverHolder getInstance() {
        return this;
    }

    @Override
    public void onClick(View v) {
        // Dismisses first, so a tapped action always closes the sheet, even without a listener.
        dismiss();
        if (listener == null) {
            return;
        }
        // Only views that bindActions gave this listener send clicks here; hidden actions never
        // register it.
        switch (v.getId()) {
            case R.id.item_action_one:
                listener.onCreateTemplate(statementDoc);
                break;
            case R.id.item_action_two:
                if (isCredit) {
                    listener.onBackPayment(statementDoc);
                } else {
                    listener.onRepeatPayment(statementDoc);
                }
                break;
            case R.id.item_action_three:
                listener.onSendReceipt(statementDoc);
                break;
            case R.id.item_action_create_act_of_acceptance:
                listener.onCreateAct(statementDoc);
                break;
            case R.id.item_action_create_bill:
                listener.onCreateBill(statementDoc);
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Bus delivery is resumed on dismissal as well as in onResume.
        resumeSubscription();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request map lives from here until onDestroyView sets it to null.
        requests = new ConcurrentHashMap<>();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_fragment_statement_doc, container, false);
        // Binding must come before bindFields, which writes to the bound fields.
        ButterKnife.bind(this, view);
        bindFields();
        return view;
    }

    @Override
    public ConcurrentHashMap<String, PendingTaskReceiver> getReceivers() {
        return requests;
    }

    public void resumeSubscription() {
        BusRegistry.resume(this);
    }

    public void stopSubscription() {
        BusRegistry.stop(this);
    }

    /**
     * The listener is not kept across recreation, so clicks are dropped until it is set again.
     */
    public void setListener(StatementDocListener listener) {
        this.listener = listener;
    }

    public interface StatementDocListener {
        void onCreateTemplate(StatementDoc statementDoc);

        void onBackPayment(StatementDoc statementDoc);

        void onRepeatPayment(StatementDoc statementDoc);

        void onSendReceipt(StatementDoc statementDoc);

        void onCreateAct(StatementDoc statementDoc);

        void onCreateBill(StatementDoc statementDoc);
    }
}
