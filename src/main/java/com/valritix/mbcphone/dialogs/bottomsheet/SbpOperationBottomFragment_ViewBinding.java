/*
 * Connects the fragment's annotated view fields to views in its inflated layout and clears them
 * again. The constructor looks up each view by id under the given root with findRequiredViewAsType
 * and writes it straight into the fragment's package-private field. unbind sets those fields, and
 * then its own target reference, back to null. ButterKnife.bind in the fragment's
 * createContentView is what creates this binding, which is why the fragment's bind helpers can run
 * only after that call.
 */
package com.valritix.mbcphone.dialogs.bottomsheet;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valritix.mbcphone.siab.R;

/**
 * Implements Unbinder so the binding can later be cleared through unbind. It keeps only the
 * target, not the views.
 */
public class SbpOperationBottomFragment_ViewBinding implements Unbinder {

        /**
         * Fragment whose fields are filled. It is set in the constructor and cleared as the last
         * step of unbind.
         */
        private SbpOperationBottomFragment target;

    /**
     * source must be the root of the fragment's layout. Each lookup throws, with a message naming
     * the field such as "field 'iconInfo'", when a view id is missing or has another type. Lookups
     * run in field order and stop at the first failure, so fields looked up earlier stay set and
     * later ones stay null.
     */
    public SbpOperationBottomFragment_ViewBinding(SbpOperationBottomFragment target, View source) {
        this.target = target;
        // The third argument is only the description used in that error message.
        target.iconInfo = Utils.findRequiredViewAsType(source, R.id.icon_info, "field 'iconInfo'", ImageView.class);
        target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
        target.phoneNumber = Utils.findRequiredViewAsType(source, R.id.phone_number, "field 'phoneNumber'", TextView.class);
        target.tspPam = Utils.findRequiredViewAsType(source, R.id.tsp_pam, "field 'tspPam'", TextView.class);
        target.amount = Utils.findRequiredViewAsType(source, R.id.amount, "field 'amount'", TextView.class);
        // Both action buttons are looked up as TextView, matching the fragment's fields that
        // receive text, icons and click listeners.
        target.actionOne = Utils.findRequiredViewAsType(source, R.id.item_action_one, "field 'actionOne'", TextView.class);
        target.actionTwo = Utils.findRequiredViewAsType(source, R.id.item_action_two, "field 'actionTwo'", TextView.class);

        target.operationType = Utils.findRequiredViewAsType(source, R.id.operation_type, "field 'operationType'", TextView.class);

        target.labelTargetAccount = Utils.findRequiredViewAsType(source, R.id.label_target_account, "field 'labelTargetAccount'", TextView.class);
        target.targetAccount = Utils.findRequiredViewAsType(source, R.id.target_account, "field 'targetAccount'", TextView.class);

        target.labelPayerReceiverBank = Utils.findRequiredViewAsType(source, R.id.label_payer_receiver_bank, "field 'labelPayerReceiverBank'", TextView.class);
        target.payerReceiverBank = Utils.findRequiredViewAsType(source, R.id.payer_receiver_bank, "field 'payerReceiverBank'", TextView.class);
        target.payerReceiverBankBic = Utils.findRequiredViewAsType(source, R.id.payer_receiver_bank_bic, "field 'payerReceiverBankBic'", TextView.class);

        target.ground = Utils.findRequiredViewAsType(source, R.id.ground, "field 'ground'", TextView.class);

        target.labelOperationId = Utils.findRequiredViewAsType(source, R.id.label_operation_id, "field 'labelOperationId'", TextView.class);
        target.operationId = Utils.findRequiredViewAsType(source, R.id.operation_id, "field 'operationId'", TextView.class);

        //qr
        target.labelQrId = Utils.findRequiredViewAsType(source, R.id.label_qr_id, "field 'labelQrId'", TextView.class);
        // QR rows of the operation itself, which bindOperationType hides for types "2" and "3".
        target.qrId = Utils.findRequiredViewAsType(source, R.id.qr_id, "field 'qrId'", TextView.class);

        target.labelQrName = Utils.findRequiredViewAsType(source, R.id.label_qr_name, "field 'labelQrName'", TextView.class);
        target.qrName = Utils.findRequiredViewAsType(source, R.id.qr_name, "field 'qrName'", TextView.class);


        //tsp
        target.labelReceiverInn = Utils.findRequiredViewAsType(source, R.id.label_receiver_inn, "field 'labelReceiverInn'", TextView.class);
        // INN and TSP rows, which only type "2" in bindOperationType fills.
        target.receiverInn = Utils.findRequiredViewAsType(source, R.id.receiver_inn, "field 'receiverInn'", TextView.class);

        target.labelTsp = Utils.findRequiredViewAsType(source, R.id.label_tsp, "field 'labelTsp'", TextView.class);
        target.tsp = Utils.findRequiredViewAsType(source, R.id.tsp, "field 'tsp'", TextView.class);


        //operationSbpCredit
        target.labelAdditionalInfo = Utils.findRequiredViewAsType(source, R.id.label_additional_info, "field 'labelAdditionalInfo'", TextView.class);
        // Merchant info rows that bindTspInfo fills for types "1" and "3" and hides for "2".
        target.labelTspName = Utils.findRequiredViewAsType(source, R.id.label_tsp_name, "field 'labelTspName'", TextView.class);
        target.tspName = Utils.findRequiredViewAsType(source, R.id.tsp_name, "field 'tspName'", TextView.class);
        target.labelTspAddress = Utils.findRequiredViewAsType(source, R.id.label_tsp_address, "field 'labelTspAddress'", TextView.class);
        target.tspAddress = Utils.findRequiredViewAsType(source, R.id.tsp_address, "field 'tspAddress'", TextView.class);
        target.labelTspSbpId = Utils.findRequiredViewAsType(source, R.id.label_tsp_sbp_id, "field 'labelTspSbpId'", TextView.class);
        target.tspSbpId = Utils.findRequiredViewAsType(source, R.id.tsp_sbp_id, "field 'tspSbpId'", TextView.class);

        //parentOperationSbpRefund
        target.labelParentOperationInfo = Utils.findRequiredViewAsType(source, R.id.label_parent_operation_info, "field 'labelParentOperationInfo'", TextView.class);
        // Parent-operation rows, made visible only by bindParentOperation for a refund that has a
        // parent.
        target.labelOperationDate = Utils.findRequiredViewAsType(source, R.id.label_operation_date, "field 'labelOperationDate'", TextView.class);
        target.operationDate = Utils.findRequiredViewAsType(source, R.id.operation_date, "field 'operationDate'", TextView.class);
        target.labelOperationTime = Utils.findRequiredViewAsType(source, R.id.label_operation_time, "field 'labelOperationTime'", TextView.class);
        target.operationTime = Utils.findRequiredViewAsType(source, R.id.operation_time, "field 'operationTime'", TextView.class);
        target.labelParentOperationType = Utils.findRequiredViewAsType(source, R.id.label_parent_operation_type, "field 'labelParentOperationType'", TextView.class);
        target.parentOperationType = Utils.findRequiredViewAsType(source, R.id.parent_operation_type, "field 'parentOperationType'", TextView.class);
        target.labelOperationAmountCurrency = Utils.findRequiredViewAsType(source, R.id.label_operation_amount_currency, "field 'labelOperationAmountCurrency'", TextView.class);
        target.operationAmountCurrency = Utils.findRequiredViewAsType(source, R.id.operation_amount_currency, "field 'operationAmountCurrency'", TextView.class);
        target.labelParentOperationGround = Utils.findRequiredViewAsType(source, R.id.label_parent_operation_ground, "field 'labelParentOperationGround'", TextView.class);
        target.parentOperationGround = Utils.findRequiredViewAsType(source, R.id.parent_operation_ground, "field 'parentOperationGround'", TextView.class);
        target.labelPayerPhoneNumber = Utils.findRequiredViewAsType(source, R.id.label_payer_phone_number, "field 'labelPayerPhoneNumber'", TextView.class);
        target.payerPhoneNumber = Utils.findRequiredViewAsType(source, R.id.payer_phone_number, "field 'payerPhoneNumber'", TextView.class);
        target.labelPayerFullName = Utils.findRequiredViewAsType(source, R.id.label_payer_full_name, "field 'labelPayerFullName'", TextView.class);
        target.payerFullName = Utils.findRequiredViewAsType(source, R.id.payer_full_name, "field 'payerFullName'", TextView.class);
        target.labelSenderBank = Utils.findRequiredViewAsType(source, R.id.label_sender_bank, "field 'labelSenderBank'", TextView.class);
        target.senderBank = Utils.findRequiredViewAsType(source, R.id.sender_bank, "field 'senderBank'", TextView.class);
        target.labelParentOperationId = Utils.findRequiredViewAsType(source, R.id.label_parent_operation_id, "field 'labelParentOperationId'", TextView.class);
        target.parentOperationId = Utils.findRequiredViewAsType(source, R.id.parent_operation_id, "field 'parentOperationId'", TextView.class);

        //qr
        target.labelParentQrId = Utils.findRequiredViewAsType(source, R.id.label_parent_qr_id, "field 'labelParentQrId'", TextView.class);
        // Parent QR rows, filled only from the parent operation.
        target.parentQrId = Utils.findRequiredViewAsType(source, R.id.parent_qr_id, "field 'parentQrId'", TextView.class);

        target.labelParentQrName = Utils.findRequiredViewAsType(source, R.id.label_parent_qr_name, "field 'labelParentQrName'", TextView.class);
        target.parentQrName = Utils.findRequiredViewAsType(source, R.id.parent_qr_name, "field 'parentQrName'", TextView.class);

    }

    /**
     * Drops every view reference set in the constructor, then drops target. It is meant to run
     * once: afterwards target is null, so a second call throws NullPointerException at the first
     * assignment.
     */
    @Override
    public void unbind() {
        // From here on, any fragment code that reads a view field, such as bindOperation, gets
        // null.
        target.iconInfo = null;
        target.date = null;
        target.phoneNumber = null;
        target.tspPam = null;
        target.amount = null;
        target.actionOne = null;
        target.actionTwo = null;
        target.operationType = null;
        target.labelTargetAccount = null;
        target.targetAccount = null;
        target.labelPayerReceiverBank = null;
        target.payerReceiverBank = null;
        target.payerReceiverBankBic = null;
        target.ground = null;
        target.labelOperationId = null;
        target.operationId = null;
        target.labelQrId = null;
        target.qrId = null;
        target.labelQrName = null;
        target.qrName = null;
        target.labelReceiverInn = null;
        target.receiverInn = null;
        target.labelTsp = null;
        target.tsp = null;
        target.labelAdditionalInfo = null;
        target.labelTspName = null;
        target.tspName = null;
        target.labelTspAddress = null;
        target.tspAddress = null;
        target.labelTspSbpId = null;
        target.tspSbpId = null;
        target.labelParentOperationInfo = null;
        target.labelOperationDate = null;
        target.operationDate = null;
        target.labelOperationTime = null;
        target.operationTime = null;
        target.labelParentOperationType = null;
        target.parentOperationType = null;
        target.labelOperationAmountCurrency = null;
        target.operationAmountCurrency = null;
        target.labelParentOperationGround = null;
        target.parentOperationGround = null;
        target.labelPayerPhoneNumber = null;
        target.payerPhoneNumber = null;
        target.labelPayerFullName = null;
        target.payerFullName = null;
        target.labelSenderBank = null;
        target.senderBank = null;
        target.labelParentOperationId = null;
        target.parentOperationId = null;
        target.labelParentQrId = null;
        target.parentQrId = null;
        target.labelParentQrName = null;
        target.parentQrName = null;
        // Clearing target last keeps it usable for all the assignments above.
        target = null;
    }
}
