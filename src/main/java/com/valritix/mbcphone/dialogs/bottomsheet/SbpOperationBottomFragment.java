/*
 * Shows one SBP operation in a bottom sheet. onCreate reads the operation and an optional parent
 * operation from the arguments. createContentView inflates the layout, binds the views and calls
 * bindOperation, which passes the work to helpers that fill text and switch views between VISIBLE
 * and GONE by the operation type string "1", "2" or "3". Both action buttons dismiss the sheet and
 * then hand the operation to an OperationActionListener set through setListener. The fragment is
 * also a DataReceiverHolder: its receiver map exists from onActivityCreated to onDestroyView, and
 * BusRegistry attach, detach and release are driven from onResume, onPause, onDismiss and
 * onDestroyView.
 */
package com.valritix.mbcphone.dialogs.bottomsheet;

import app.account.AmountFormatter;
import app.account.AmountTextFormatter;
import app.account.DateUtils;
import app.account.PaymentFormatUtils;
import bus.BusRegistry;
import app.contract.DataReceiverHolder;
import app.cache.PendingTaskReceiver;
import app.util.ThemeUtils;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.SbpOperation;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements View.OnClickListener for both action buttons and DataReceiverHolder, so BusRegistry
 * receives this fragment itself as the holder.
 */
public class SbpOperationBottomFragment extends BaseBottomSheetFragment implements
        View.OnClickListener, DataReceiverHolder {

    /**
     * Canonical class name followed by "_TAG", e.g.
     * "com.valritix.mbcphone.dialogs.bottomsheet.SbpOperationBottomFragment_TAG".
     */
    public static final String TAG = SbpOperationBottomFragment.class.getCanonicalName() + "_TAG";

    /**
     * Operation shown by the sheet, read from the "SBP_OPERATION" argument in onCreate. Most bind
     * helpers and both listener callbacks read it without a null check, so it must be present.
     */
    private SbpOperation operation;

    /**
     * Parent of a refund, read from "SBP_PARENT_OPERATION". It may be null, and only
     * bindParentOperation reads it, and only when the type is "3".
     */
    private SbpOperation parentOperation;

    /**
     * True only when the operation type parses to 1. bindAmount turns it into a "+" sign, and
     * every other type gets "-".
     */
    private boolean incoming;

    /**
     * Receiver map returned by getReceivers. It is null before onActivityCreated and after
     * onDestroyView.
     */
    private ConcurrentHashMap<String, PendingTaskReceiver> subscriptions;

    /**
     * Optional callback for the action buttons. onClick skips it when it is null.
     */
    private OperationActionListener listener;

    /**
     * Status icon. It is shown for success or error and gets the error drawable only in the error
     * case.
     */
    @BindView(R.id.icon_info)
    ImageView iconInfo;
    @BindView(R.id.date)
    TextView date;
    @BindView(R.id.phone_number)
    TextView phoneNumber;
    @BindView(R.id.tsp_pam)
    TextView tspPam;
    @BindView(R.id.amount)
    TextView amount;
    /**
     * Refund button. It is hidden for types "2" and "3", and for type "1" when nothing is
     * refundable or the status is "RJCT".
     */
    @BindView(R.id.item_action_one)
    TextView actionOne;
    @BindView(R.id.item_action_two)
    TextView actionTwo;

    /**
     * Heading text set by bindOperationType. A type outside "1" to "3" leaves it unchanged.
     */
    @BindView(R.id.operation_type)
    TextView operationType;

    /**
     * Account row: the enrollment account for type "1", the payer account for "2", and hidden for
     * "3".
     */
    @BindView(R.id.label_target_account)
    TextView labelTargetAccount;
    @BindView(R.id.target_account)
    TextView targetAccount;

    /**
     * Bank row used for both directions: the payer bank and BIC for type "1", the receiver bank
     * and BIC for "2" and "3".
     */
    @BindView(R.id.label_payer_receiver_bank)
    TextView labelPayerReceiverBank;
    @BindView(R.id.payer_receiver_bank)
    TextView payerReceiverBank;
    @BindView(R.id.payer_receiver_bank_bic)
    TextView payerReceiverBankBic;

    @BindView(R.id.ground)
    TextView ground;

    @BindView(R.id.label_operation_id)
    TextView labelOperationId;
    @BindView(R.id.operation_id)
    TextView operationId;
    //qr
    @BindView(R.id.label_qr_id)
    TextView labelQrId;
    @BindView(R.id.qr_id)
    TextView qrId;
    @BindView(R.id.label_qr_name)
    TextView labelQrName;
    @BindView(R.id.qr_name)
    TextView qrName;
    //tsp
    @BindView(R.id.label_receiver_inn)
    TextView labelReceiverInn;
    @BindView(R.id.receiver_inn)
    TextView receiverInn;
    @BindView(R.id.label_tsp)
    TextView labelTsp;
    @BindView(R.id.tsp)
    TextView tsp;
    //operationSbpCredit
    @BindView(R.id.label_additional_info)
    TextView labelAdditionalInfo;
    @BindView(R.id.label_tsp_name)
    TextView labelTspName;
    @BindView(R.id.tsp_name)
    TextView tspName;
    @BindView(R.id.label_tsp_address)
    TextView labelTspAddress;
    @BindView(R.id.tsp_address)
    TextView tspAddress;
    @BindView(R.id.label_tsp_sbp_id)
    TextView labelTspSbpId;
    @BindView(R.id.tsp_sbp_id)
    TextView tspSbpId;
    //parentOperationSbpRefund
    @BindView(R.id.label_parent_operation_info)
    TextView labelParentOperationInfo;
    /**
     * The parent-operation rows from here down are made VISIBLE only by bindParentOperation.
     * Nothing in this class hides them.
     */
    @BindView(R.id.label_operation_date)
    TextView labelOperationDate;
    @BindView(R.id.operation_date)
    TextView operationDate;
    @BindView(R.id.label_operation_time)
    TextView labelOperationTime;
    @BindView(R.id.operation_time)
    TextView operationTime;
    @BindView(R.id.label_parent_operation_type)
    TextView labelParentOperationType;
    @BindView(R.id.parent_operation_type)
    TextView parentOperationType;
    @BindView(R.id.label_operation_amount_currency)
    TextView labelOperationAmountCurrency;
    @BindView(R.id.operation_amount_currency)
    TextView operationAmountCurrency;
    @BindView(R.id.label_parent_operation_ground)
    TextView labelParentOperationGround;
    @BindView(R.id.parent_operation_ground)
    TextView parentOperationGround;
    @BindView(R.id.label_payer_phone_number)
    TextView labelPayerPhoneNumber;
    @BindView(R.id.payer_phone_number)
    TextView payerPhoneNumber;
    @BindView(R.id.label_payer_full_name)
    TextView labelPayerFullName;
    @BindView(R.id.payer_full_name)
    TextView payerFullName;
    @BindView(R.id.label_sender_bank)
    TextView labelSenderBank;
    @BindView(R.id.sender_bank)
    TextView senderBank;
    @BindView(R.id.label_parent_operation_id)
    TextView labelParentOperationId;
    @BindView(R.id.parent_operation_id)
    TextView parentOperationId;

    @BindView(R.id.label_parent_qr_id)
    TextView labelParentQrId;
    @BindView(R.id.parent_qr_id)
    TextView parentQrId;
    @BindView(R.id.label_parent_qr_name)
    TextView labelParentQrName;
    @BindView(R.id.parent_qr_name)
    TextView parentQrName;

    /**
     * The arguments Bundle must exist and hold a non-null operation whose type string parses as an
     * int, or this method throws before any view is built. Example: type "1" gives incoming true,
     * "3" gives false, and "A" throws NumberFormatException.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MBSClient.getInstance().getForegroundState().update();
        Bundle bundle = getArguments();
        operation = bundle.getParcelable("SBP_OPERATION");
        parentOperation = bundle.getParcelable("SBP_PARENT_OPERATION");
        String type = operation.getOperationType();
        int intType = Integer.parseInt(type);
        incoming = 1 == intType;
    }

    /**
     * The listener can be set before or after the sheet is shown, because onClick reads the field
     * at click time.
     */
    public void setListener(OperationActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseReceivers();
        // The map is dropped after release, so getReceivers returns null until onActivityCreated creates a new
        // one.
        subscriptions = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Receivers are detached here and attached again in onResume, so they stay paired.
        detachReceivers();
    }

    @Override
    public void onResume() {
        super.onResume();
        attachReceivers();
    }

    /**
     * Passes this holder to BusRegistry.release. onDestroyView calls it before clearing the
     * receiver map.
     */
    public void releaseReceivers() {
        BusRegistry.release(this);
    }

    /**
     * Called from both onPause and onDismiss, so a dismissed sheet that later pauses detaches
     * twice.
     */
    public void detachReceivers() {
        BusRegistry.detach(this);
    }

    public void attachReceivers() {
        BusRegistry.attach(this);
    }

    /**
     * Returns the fragment itself as the holder for the DataReceiverHolder contract.
     */
    @Override
    public DataReceiverHolder getInstance() {
        return this;
    }

    /**
     * Sets each button's text, start icon and click listener, then hides the refund button by
     * type. Types "2" and "3" never offer refund. Type "1" with refundableAmount 150.0 and status
     * "RCVD" keeps the button, while 0.0 or "RJCT" hides it. Any other type string, such as "0",
     * leaves both buttons visible.
     */
    private void bindActionButtons(String operationType) {
        Context context = actionOne.getContext();
        actionOne.setText(R.string.createRefund);
        Drawable iconActionOne = ThemeUtils.loadDrawable(context,
                R.string.key_rePaymentIcon, R.drawable.ic_repayment);
        // A relative start drawable puts the icon on the leading side in both left-to-right and
        // right-to-left layouts.
        actionOne.setCompoundDrawablesRelativeWithIntrinsicBounds(iconActionOne, null, null, null);
        actionOne.setOnClickListener(this);

        actionTwo.setText(R.string.send_receipt);
        Drawable iconActionTwo = ThemeUtils.loadDrawable(context,
                R.string.key_sendReceiptIcon, R.drawable.ic_mail);
        actionTwo.setCompoundDrawablesRelativeWithIntrinsicBounds(iconActionTwo, null, null, null);
        actionTwo.setOnClickListener(this);

        switch (operationType) {
            case "2":
            case "3":
                actionOne.setVisibility(View.GONE);
                break;
            case "1":
                // refund is offered only while something is left to refund and the operation was not rejected
                if (operation.getRefundableAmount() != 0.0
                        && !operation.getStatus().equals("RJCT")) {
                    // Leaving the switch here keeps the refund button visible.
                    break;
                }
                actionOne.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Fills the merchant block (name, address, SBP id) for types "1" and "3", and hides the whole
     * block, labels included, for "2". Other types leave the block as laid out. The name comes
     * from getTspName, so an empty short name shows the full name instead.
     */
    private void bindTspInfo(String operationType) {
        switch (operationType) {
            case "3":
            case "1":
                tspName.setText(getTspName());
                tspAddress.setText(operation.getTspAddress());
                tspSbpId.setText(operation.getTspSbpId());
                break;
            case "2":
                labelAdditionalInfo.setVisibility(View.GONE);
                labelTspName.setVisibility(View.GONE);
                tspName.setVisibility(View.GONE);
                labelTspAddress.setVisibility(View.GONE);
                tspAddress.setVisibility(View.GONE);
                labelTspSbpId.setVisibility(View.GONE);
                tspSbpId.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Resolves both colors from theme keys and color resource ids, then passes the amount view,
     * amount, sign and currency to AmountTextFormatter. Example: an incoming operation gets "+",
     * and a refund (type "3") gets "-".
     */
    private void bindAmount() {
        int primaryTextColor = ThemeUtils.resolveThemeColor(getContext(), R.string.key_primaryTextColor, R.color.primary_text_color);
        int secondaryTextColor = ThemeUtils.resolveThemeColor(getContext(), R.string.key_secondaryTextColor, R.color.secondary_text_color);
        String sign = incoming ? "+" : "-";
        String currency = operation.getCurrency();
        AmountTextFormatter.setAmountWithDecimalColors(amount, operation.getAmount(), sign, currency, primaryTextColor, secondaryTextColor);
    }

    /**
     * Uses the executed template only when the status was "RCVD". Any other status gets the denied
     * template. Both templates are filled with the date and the time formatted from the same
     * operation.getDate().
     */
    private void bindDate(boolean operationIsSuccess) {
        String dateOfOperation = DateUtils.formatDateOrPlaceholder(operation.getDate());
        String timeOfOperation = DateUtils.formatTime(operation.getDate());
        int patternRes = operationIsSuccess ? R.string.executedAtDateInTimeSbpTmpl : R.string.deniedAtDateInTimeTmpl;
        date.setText(date.getContext().getString(patternRes, dateOfOperation, timeOfOperation));
    }

    /**
     * Runs only for a refund (type "3") that has a parent operation. Otherwise it returns without
     * touching the parent rows. It fills each row from the parent first and then makes every label
     * and value visible.
     */
    private void bindParentOperation(String operationType) {
        if ("3".equals(operationType) && parentOperation != null) {
            String currencyIso3 = parentOperation.getCurrency();
            String currencySymbol = AmountTextFormatter.currencySign(currencyIso3);
            // If no symbol is known for the ISO code, the code itself is shown, e.g. a currency
            // "XYZ" with a null sign makes the amount text end in "XYZ".
            if (currencySymbol == null) {
                currencySymbol = currencyIso3;
            }
            operationDate.setText(DateUtils.formatDateOrPlaceholder(parentOperation.getDate()));
            operationTime.setText(DateUtils.formatTime(parentOperation.getDate()));
            parentOperationType.setText(getOperationTypeLabel(parentOperation.getOperationType()));
            parentOperationGround.setText(parentOperation.getGround());
            // The payer phone goes through the same normalizePhoneIfPlus call as the main phone
            // line in bindOperation.
            payerPhoneNumber.setText(PaymentFormatUtils.normalizePhoneIfPlus(parentOperation.getPhoneNumber()));
            payerFullName.setText(parentOperation.getPersonName());
            senderBank.setText(parentOperation.getPayerBank());
            parentOperationId.setText(parentOperation.getSbpOperationId());
            parentQrId.setText(parentOperation.getQrId());
            parentQrName.setText(parentOperation.getQrName());
            // The amount is formatted with a null prefix and followed by a space and the currency
            // symbol or code.
            operationAmountCurrency.setText(String.format("%s %s", AmountFormatter.formatWithPrefix(parentOperation.getAmount(), null), currencySymbol));
            labelParentOperationInfo.setVisibility(View.VISIBLE);
            labelOperationDate.setVisibility(View.VISIBLE);
            operationDate.setVisibility(View.VISIBLE);
            labelOperationTime.setVisibility(View.VISIBLE);
            operationTime.setVisibility(View.VISIBLE);
            labelParentOperationType.setVisibility(View.VISIBLE);
            parentOperationType.setVisibility(View.VISIBLE);
            labelOperationAmountCurrency.setVisibility(View.VISIBLE);
            operationAmountCurrency.setVisibility(View.VISIBLE);
            labelParentOperationGround.setVisibility(View.VISIBLE);
            parentOperationGround.setVisibility(View.VISIBLE);
            labelPayerPhoneNumber.setVisibility(View.VISIBLE);
            payerPhoneNumber.setVisibility(View.VISIBLE);
            labelPayerFullName.setVisibility(View.VISIBLE);
            payerFullName.setVisibility(View.VISIBLE);
            labelSenderBank.setVisibility(View.VISIBLE);
            senderBank.setVisibility(View.VISIBLE);
            labelParentOperationId.setVisibility(View.VISIBLE);
            parentOperationId.setVisibility(View.VISIBLE);
            labelParentQrId.setVisibility(View.VISIBLE);
            parentQrId.setVisibility(View.VISIBLE);
            labelParentQrName.setVisibility(View.VISIBLE);
            parentQrName.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the heading, row labels and values per type, and hides the rows that do not apply. Type
     * "1" hides INN and TSP, "2" hides the QR rows and shows TSP, and "3" hides account, QR, INN
     * and TSP. Type "2" fills the INN value but leaves its visibility as it was. Unknown types
     * change nothing.
     */
    private void bindOperationType(String type) {
        switch (type) {
            case "1":
                operationType.setText(operationType.getContext().getString(R.string.sbpCredit));
                labelTargetAccount.setText(labelTargetAccount.getContext().getString(R.string.enrollment_account));
                labelPayerReceiverBank.setText(labelPayerReceiverBank.getContext().getString(R.string.payerBank));
                // Type "1" uses the operationId label, while types "2" and "3" use operationIdSbp.
                labelOperationId.setText(labelPayerReceiverBank.getContext().getString(R.string.operationId));
                targetAccount.setText(operation.getEnrollmentAccount());
                payerReceiverBank.setText(operation.getPayerBank());
                payerReceiverBankBic.setText(operation.getPayerBankBic());
                ground.setText(operation.getGround());
                operationId.setText(operation.getOperationId());
                qrId.setText(operation.getQrId());
                qrName.setText(operation.getQrName());
                labelReceiverInn.setVisibility(View.GONE);
                receiverInn.setVisibility(View.GONE);
                labelTsp.setVisibility(View.GONE);
                tsp.setVisibility(View.GONE);
                break;
            case "2":
                operationType.setText(operationType.getContext().getString(R.string.sbpDebit));
                labelTargetAccount.setText(labelTargetAccount.getContext().getString(R.string.payer_account));
                labelPayerReceiverBank.setText(labelPayerReceiverBank.getContext().getString(R.string.receiverBank));
                labelOperationId.setText(labelPayerReceiverBank.getContext().getString(R.string.operationIdSbp));
                targetAccount.setText(operation.getPayerAccount());
                payerReceiverBank.setText(operation.getReceiverBank());
                payerReceiverBankBic.setText(operation.getReceiverBankBic());
                ground.setText(operation.getGround());
                operationId.setText(operation.getOperationId());
                receiverInn.setText(operation.getReceiverInn());
                tsp.setText(getTspName());
                labelTsp.setVisibility(View.VISIBLE);
                tsp.setVisibility(View.VISIBLE);
                labelQrId.setVisibility(View.GONE);
                qrId.setVisibility(View.GONE);
                labelQrName.setVisibility(View.GONE);
                qrName.setVisibility(View.GONE);
                break;
            case "3":
                operationType.setText(operationType.getContext().getString(R.string.refund));
                labelPayerReceiverBank.setText(labelPayerReceiverBank.getContext().getString(R.string.receiverBank));
                labelOperationId.setText(labelPayerReceiverBank.getContext().getString(R.string.operationIdSbp));
                payerReceiverBank.setText(operation.getReceiverBank());
                payerReceiverBankBic.setText(operation.getReceiverBankBic());
                ground.setText(operation.getGround());
                operationId.setText(operation.getOperationId());
                labelTargetAccount.setVisibility(View.GONE);
                targetAccount.setVisibility(View.GONE);
                labelQrId.setVisibility(View.GONE);
                qrId.setVisibility(View.GONE);
                labelQrName.setVisibility(View.GONE);
                qrName.setVisibility(View.GONE);
                labelReceiverInn.setVisibility(View.GONE);
                receiverInn.setVisibility(View.GONE);
                labelTsp.setVisibility(View.GONE);
                tsp.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Maps the parent's type string to the same headings as bindOperationType. Any other value,
     * "0" included, gives an empty string, and a null type throws from the string switch.
     */
    private String getOperationTypeLabel(String operType) {
        switch (operType) {
            case "1":
                return getString(R.string.sbpCredit);
            case "3":
                return getString(R.string.refund);
            case "2":
                return getString(R.string.sbpDebit);
            default:
                return "";
        }
    }

    /**
     * Prefers the short merchant name and falls back to the full name when the short one is null
     * or empty. The result can still be null or empty if both are.
     */
    private String getTspName() {
        String tspName = operation.getTspName();
        if (TextUtils.isEmpty(tspName)) {
            tspName = operation.getTspFullName();
        }
        return tspName;
    }

    /**
     * Computes the status flags once and then calls the other bind helpers, so the views must
     * already be bound. Success means status "RCVD". Error means status "RJCT" on type "0" or "1".
     * Example: type "2" with "RJCT" is neither, so the icon is hidden and the date uses the denied
     * template.
     */
    private void bindOperation() {
        String operationStatus = operation.getStatus();
        String operationType = operation.getOperationType();
        boolean operationIsSuccess = operationStatus.equals("RCVD");

        boolean operationIsError = ("0".equals(operationType) || "1".equals(operationType))
                && operation.getStatus().equals("RJCT");


        // Type "1" gets the payer phone template and every other type the receiver template,
        // filled with the phone number after normalizePhoneIfPlus.
        String enrollmentType = phoneNumber.getContext().getString("1".equals(operationType)
                ? R.string.payerPhoneTmpl : R.string.receiverPhoneTmpl, PaymentFormatUtils.normalizePhoneIfPlus(operation.getPhoneNumber()));
        String tspName = getTspName();
        String personName = operation.getPersonName();

        // Only the error case replaces the icon drawable. A success keeps whatever drawable the
        // view already holds.
        if (operationIsError) {
            Drawable errorIcon = ThemeUtils.loadDrawable(getContext(), R.string.key_operationErrorIcon, R.drawable.ic_circle_denied);
            iconInfo.setImageDrawable(errorIcon);
        }

        iconInfo.setVisibility(operationIsSuccess || operationIsError ? View.VISIBLE : View.GONE);
        phoneNumber.setText(enrollmentType);
        // The line under the phone shows the merchant name for type "1" and the person's name for
        // any other type.
        tspPam.setText("1".equals(operationType) ? tspName : personName);
        // bindDate needs the success flag computed above, so this call must stay after it.
        bindDate(operationIsSuccess);
        bindAmount();
        // These helpers receive the raw type string, unlike incoming, so a non-numeric type would
        // already have failed in onCreate.
        bindOperationType(operation.getOperationType());
        bindTspInfo(operation.getOperationType());
        bindParentOperation(operation.getOperationType());
        bindActionButtons(operation.getOperationType());
    }

    /**
     * Both buttons share this handler and are told apart by view id. Any other id only dismisses
     * the sheet.
     */
    @Override
    public void onClick(View v) {
        // dismiss() runs on every click, even when no listener is set.
        dismiss();
        if (listener == null) return;
        switch (v.getId()) {
            case R.id.item_action_two:
                listener.onSendReceipt(operation);
                break;
            case R.id.item_action_one:
                listener.onCreateRefund(operation);
                break;
        }
    }

    /**
     * ButterKnife.bind must run before bindOperation, because the bind helpers read the annotated
     * view fields, which stay null until the binding sets them.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bottom_fragment_sbp_operation, container, false);
        ButterKnife.bind(this, rootView);
        bindOperation();
        return rootView;
    }

    /**
     * Detaches receivers when the sheet is dismissed, in addition to the detach in onPause.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        detachReceivers();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver map exists only from here until onDestroyView. getReceivers returns null outside that
        // span.
        subscriptions = new ConcurrentHashMap<>();
    }

    /**
     * Returns the field itself, not a copy, so callers share this fragment's map.
     */
    @Override
    public ConcurrentHashMap<String, PendingTaskReceiver> getReceivers() {
        return subscriptions;
    }

    /**
     * Callbacks run after the sheet has already been dismissed. Each receives the operation read
     * in onCreate.
     */
    public interface OperationActionListener {
        /**
         * Call when user press sending receipt button
         */
        void onSendReceipt(SbpOperation operation);

        /**
         * Call when user press repayment button
         */
        void onCreateRefund(SbpOperation operation);
    }

}
