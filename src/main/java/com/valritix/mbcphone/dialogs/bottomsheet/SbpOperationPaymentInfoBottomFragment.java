/*
 * Shows one SBP credit operation, read from the fragment arguments, as a read-only bottom sheet.
 * onCreate reads the parcelable stored under "SBP_OPERATION". createContentView then inflates the
 * layout, binds the views through ButterKnife and fills them in showPaymentInfo, so the arguments
 * are read before the view is built. No click handling or bus subscription is set up here.
 */
package com.valritix.mbcphone.dialogs.bottomsheet;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.account.AmountTextFormatter;
import app.account.DateUtils;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.SbpOperation;

public class SbpOperationPaymentInfoBottomFragment extends BaseBottomSheetFragment {
    public static final String TAG = SbpOperationPaymentInfoBottomFragment.class.getCanonicalName() + "_TAG";

    /**
     * Set in onCreate from the arguments; showPaymentInfo dereferences it without a null check, so
     * the argument must be present.
     */
    private SbpOperation operation;
    @BindView(R.id.operation_date)
    TextView operationDate;
    @BindView(R.id.operation_time)
    TextView operationTime;
    @BindView(R.id.operation_type)
    TextView operationType;
    @BindView(R.id.amount)
    TextView amount;
    @BindView(R.id.ground)
    TextView ground;
    @BindView(R.id.payer_phone_number)
    TextView payerPhoneNumber;
    @BindView(R.id.payer_full_name)
    TextView payerFullName;
    @BindView(R.id.sender_bank)
    TextView senderBank;
    @BindView(R.id.operation_id)
    TextView operationId;
    @BindView(R.id.qr_id)
    TextView qrId;
    @BindView(R.id.qr_name)
    TextView qrName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        operation = requireArguments().getParcelable("SBP_OPERATION");
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_fragment_sbp_operation_payment_info, container, false);
        // Binding must run before showPaymentInfo, since the TextView fields stay null until then.
        ButterKnife.bind(this, view);
        showPaymentInfo();
        return view;
    }

    private void showPaymentInfo() {
        operationDate.setText(DateUtils.formatDateOrPlaceholder(operation.getDate()));
        // formatDateOrPlaceholder accepts the nullable date, but the time is formatted only when a
        // date exists, because longValue() would throw on null; without a date, operationTime
        // keeps its layout text.
        if (operation.getDate() != null) {
            operationTime.setText(DateUtils.formatDate(operation.getDate().longValue(), "HH:mm:ss"));
        }
        // The type label is always the fixed credit string, whatever the operation holds.
        operationType.setText(R.string.sbpCredit);
        AmountTextFormatter.setAmountTextWithCode(amount, operation.getAmount(), null, operation.getCurrencyCode());

        // A null or empty ground hides the row completely instead of showing a blank value.
        if (TextUtils.isEmpty(operation.getGround())) {
            ground.setVisibility(View.GONE);
        } else {
            ground.setText(operation.getGround());
        }

        payerPhoneNumber.setText(operation.getPayerPhoneNumber());
        payerFullName.setText(operation.getPayerFullName());
        senderBank.setText(operation.getSenderBank());
        operationId.setText(operation.getOperationId());
        qrId.setText(operation.getQrId());
        qrName.setText(operation.getQrName());
    }
}
