/*
 * Builds the PaymentOrder being edited and holds it for later access. createDocument picks a payer
 * account, branch and customer from the profile, then reuses the source template for EDIT, copies
 * it for other modes when given, or starts an empty order. For modes other than EDIT it fills
 * payer, receiver, VAT, tax and send-type fields according to creatingMode and payment type. It
 * then runs steps that apply to every mode: VAT normalization, account ids, urgency, counterparty
 * contacts, notification and tax-period fields, and VAT template and system name last. Later steps
 * read back fields that earlier steps wrote, so their order matters.
 */
package com.valritix.mbcphone.widget.forms;

import android.content.ContentValues;
import android.text.TextUtils;

import app.account.AccountUtils;
import app.account.PaymentFormatUtils;
import app.model.CustomerContext;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.BaseStructure;
import com.valritix.mbcphone.structures.Branch;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Customer;
import com.valritix.mbcphone.structures.FunctionalitySettings;
import com.valritix.mbcphone.structures.NDSCalculationType;
import com.valritix.mbcphone.structures.PaySendType;
import com.valritix.mbcphone.structures.PaymentOrder;
import com.valritix.mbcphone.structures.RemoteCorresp;
import com.valritix.mbcphone.structures.StatementDoc;

import java.util.List;

/**
 * Used to hold currently edited PaymentOrder and populate it with data.
 */
public class PaymentDocumentHolder {

    /**
     * The only order the private helpers write to; createDocument assigns it before calling any of
     * them.
     */
    private PaymentOrder document;

    private static final String FIELD_OPERTYPE_DEFAULT_VALUE = "01";
    private static final String FIELD_PAYMENTURGENT_DEFAULT_VALUE = "5";

    /**
     * Copies bank reference data into the receiver bank fields, e.g. "BIC" goes to ReceiverBIC. A
     * key missing from the ContentValues yields null from getAsString, and that null is what gets
     * written.
     */
    private void fillReceiverBank(ContentValues data) {
        document.setFieldValue("ReceiverCorrAccount", data.getAsString("CorrAccount"));
        document.setFieldValue("ReceiverBankType", data.getAsString("Type"));
        document.setFieldValue("ReceiverPlaceType", data.getAsString("PlaceType"));
        document.setFieldValue("ReceiverPlace", data.getAsString("Place"));
        document.setFieldValue("ReceiverBIC", data.getAsString("BIC"));
    }

    private void fillReceiverBankName(ContentValues data, boolean useGlued) {
        String gluedName = data.getAsString("GluedName");
        // The glued name is used only when useGlued is true and GluedName is non-empty. For
        // example, useGlued true with an empty GluedName falls back to "Name".
        String name = (!useGlued || TextUtils.isEmpty(gluedName)) ? data.getAsString("Name") : gluedName;
        document.setFieldValue("ReceiverBankName", name);
    }

    /**
     * Called only from the BACK_PAYMENT and REPEAT_PAYMENT branches of createDocument, which pass
     * srcStatement straight in, so it must be non-null there.
     */
    private void fillReceiverByStatementDoc(StatementDoc statementDoc) {
        document.setFieldValue("Receiver", statementDoc.getPayerName());
        document.setFieldValue("ReceiverINN", statementDoc.getPayerInn());
        document.setFieldValue("ReceiverKPP", statementDoc.getCurrency());
        document.setFieldValue("ReceiverAccount", statementDoc.getCorrAccount());
    }

    /**
     * Priority: a customer with exactly one RUR account of type 0 or 4 always gets that account,
     * even when a template names another. Otherwise the template's payer account is used, then,
     * for REPEAT_PAYMENT, a lookup from the statement. Otherwise the result is null. For example,
     * NEW mode with two such accounts returns null, so PayerAccount and PayerAccountId become "".
     */
    private Account findAccount(ClientProfile profile, String creatingMode, PaymentOrder sourceTemplate,
                                StatementDoc srcStatement) {
        Account account;
        int[] tmpLists = new int[]{0, 4};
        List<Account> accList = profile.filterAccounts(AccountUtils.getCurrentCustomerId(),
                new String[]{"RUR"}, tmpLists);
        if (accList.size() == 1) {
            account = accList.get(0);
        } else {
            if (sourceTemplate != null) {
                account = profile.findAccountOf(sourceTemplate.getPayerAccount(), AccountUtils.getCurrentCustomerId());
            } else {
                if ("REPEAT_PAYMENT".equals(creatingMode) && srcStatement != null) {
                    account = profile.findAccountByNumberAndCard(srcStatement.getDocumentNumber(), srcStatement.getPayerBic());
                } else {
                    account = null;
                }
            }
        }
        return account;
    }

    /**
     * Runs last in createDocument so that it sees the final calculation type. Nothing is written
     * when no calculation type resolves. When one does, NDSSystemName takes its system name, or
     * the VAT code if that name is empty.
     */
    private void setDocumentNDSParams() {
        NDSCalculationType calcType = PaymentFormatUtils.getNdsCalculationType(document.getNdsCalculationType(), document.getNdsSystemName());
        if (calcType != null) {
            String ndsTemplate = PaymentFormatUtils.getPaymentGroundTitle(MBSClient.getInstance(), document.getNdsCalculationType());
            document.setFieldValue("NDSTemplate", ndsTemplate);
            if (TextUtils.isEmpty(calcType.getSystemName())) {
                document.setFieldValue("NDSSystemName", PaymentFormatUtils.getVatCode(document.getNdsCalculationType()));
            } else {
                document.setFieldValue("NDSSystemName", calcType.getSystemName());
            }
        }
    }

    /**
     * creatingMode values handled here are EDIT, NEW, NEW_FROM_PHOTO, NEW_FROM_TEMPLATE, ADD,
     * BACK_PAYMENT and REPEAT_PAYMENT. The built order replaces any document held before and is
     * also returned.
     */
    public PaymentOrder createDocument(PaymentOrder sourceTemplate, String documentNumber,
                                       long paymentDate, int paymentType, ClientProfile profile,
                                       String creatingMode, StatementDoc srcStatement, ContentValues bank) {
        // собираем новые параметры платежного документа на основе "исходных" данных платежного документа и открытых реквизитов получателя

        Account account = findAccount(profile, creatingMode, sourceTemplate, srcStatement);
        // With no account there is no customer context or branch, so every branch-derived payer
        // field below falls back to -1 or "".
        CustomerContext ctx = null;
        if (account != null) {
            ctx = profile.getCardLink(account.getBranchesCustomersId());
        }
        Branch branch = ctx != null ? ctx.getBranch() : null;
        Customer customer = profile.getCustomer(AccountUtils.getCurrentCustomerId());

        // EDIT mutates the template object itself and so needs a non-null template. Other modes
        // except NEW start from a copy when a template exists. NEW, or a missing template, starts
        // from an empty order.
        document = "EDIT".equals(creatingMode)
                ? sourceTemplate
                : (!"NEW".equals(creatingMode) && null != sourceTemplate ? new PaymentOrder(sourceTemplate, false) : new PaymentOrder());

        // The whole block is skipped for EDIT, so an edited document keeps its own fields and only
        // the steps after the block touch it.
        if (!"EDIT".equals(creatingMode)) {
            // A "Law" setting of "1" makes both the payer and receiver bank names prefer the glued
            // variants.
            boolean useLaw732 = "1".equals(MBSClient.getInstance().getAppServices().getSettings().
                    getSetting("Law", FunctionalitySettings.SettingKey.LAW_732P.toString()));

            // установка полей платежного документа

            document.setFieldValue("Status", 0);
            document.setFieldValue("DocumentNumber", (null == documentNumber ? "" : documentNumber));
            document.setFieldValue("ID", -1);
            document.setFieldValue("Branch_ID", (branch == null ? -1 : branch.getId()));
            document.setFieldValue("BranchBankRecordID", (branch == null ? "" : branch.getBankRecordId()));
            document.setFieldValue("Customer_ID", customer.getId());
            document.setFieldValue("CustomerBankRecordID", customer.getBankRecordId());
            // Document date and value date get the same paymentDate.
            document.setFieldValue("DocumentDate", paymentDate);
            document.setFieldValue("ValueDate", paymentDate);
            document.setFieldValue("PayerBIC", (branch == null ? "" : branch.getBic()));
            document.setFieldValue("PayerBankType", (branch == null ? "" : branch.getType()));
            document.setFieldValue("PayerBankName", (branch == null ? ""
                    : ((useLaw732 && !TextUtils.isEmpty(branch.getPaymentGluedName()) ?
                    branch.getPaymentGluedName() : branch.getPaymentName()))));
            document.setFieldValue("PayerPlace", (branch == null ? "" : branch.getPlace()));
            document.setFieldValue("PayerPlaceType", (branch == null ? "" : branch.getPlaceType()));
            document.setFieldValue("PayerCorrAccount", (branch == null ? "" : branch.getCorrAccount()));
            document.setFieldValue("PayerPropertyType", customer.getPropertyType());
            document.setFieldValue("PayerAccount", (account == null ? "" : account.getAccountNumber()));
            // ADD and NEW_FROM_TEMPLATE keep the payer INN and KPP from the copied template; every
            // other mode takes them from the current customer.
            if (!"ADD".equals(creatingMode) && !"NEW_FROM_TEMPLATE".equals(creatingMode)) {
                document.setFieldValue("PayerINN", customer.getInn());
                document.setFieldValue("PayerKPP", customer.getKpp());
            }

            // Only these two modes use the paymentType argument. Others keep the copied type,
            // unless the BACK_PAYMENT or REPEAT_PAYMENT branch below sets it.
            if ("NEW".equals(creatingMode) || "NEW_FROM_PHOTO".equals(creatingMode))
                document.setFieldValue("PaymentType", paymentType);

            // Without bank data, photo mode blanks the receiver correspondent account, bank name
            // and BIC rather than keeping template values.
            if ("NEW_FROM_PHOTO".equals(creatingMode)) {
                if (bank != null) {
                    fillReceiverBank(bank);
                    fillReceiverBankName(bank, useLaw732);
                } else {
                    document.setFieldValue("ReceiverCorrAccount", "");
                    document.setFieldValue("ReceiverBankName", "");
                    document.setFieldValue("ReceiverBIC", "");
                }
            }

            String payerName = customer.getNameShort();

            // Keeps the template payer's text from the first "//" onward. For example, template
            // payer "X//extra" and customer short name "ACME" give "ACME//extra".
            if (("NEW_FROM_TEMPLATE".equals(creatingMode) ||
                    "BACK_PAYMENT".equals(creatingMode) || "ADD".equals(creatingMode)) && sourceTemplate != null) {
                if (sourceTemplate.getPayer() != null && sourceTemplate.getPayer().contains("//")) {
                    String[] payerNameArray = sourceTemplate.getPayer().split("//");
                    payerName += sourceTemplate.getPayer().substring(sourceTemplate.getPayer().indexOf("//"));
                }
            }

            document.setFieldValue("Payer", payerName);

            // BACK_PAYMENT always becomes type 2. REPEAT_PAYMENT without a template becomes type 2
            // unless the paymentType argument is 3, which goes to the tax branch below.
            // srcStatement must be non-null on both paths.
            if ("BACK_PAYMENT".equals(creatingMode) ||
                    ("REPEAT_PAYMENT".equals(creatingMode) && sourceTemplate == null && paymentType != 3)) {
                document.setFieldValue("PaymentType", 2);
                fillReceiverByStatementDoc(srcStatement);
                if (bank != null) {
                    fillReceiverBank(bank);
                    fillReceiverBankName(bank, useLaw732);
                } else {
                    document.setFieldValue("ReceiverBIC", srcStatement.getKpp());
                }
                document.setFieldValue("Amount", srcStatement.getAmount());
                document.setFieldValue("Ground", srcStatement.getMessage());
            } else if ("REPEAT_PAYMENT".equals(creatingMode) && sourceTemplate == null) {
                document.setFieldValue("PaymentType", 3);
                fillReceiverByStatementDoc(srcStatement);
                if (bank != null) {
                    fillReceiverBank(bank);
                    fillReceiverBankName(bank, useLaw732);
                } else {
                    document.setFieldValue("ReceiverBIC", srcStatement.getKpp());
                }
                document.setFieldValue("Amount", srcStatement.getAmount());
                document.setFieldValue("Ground", srcStatement.getMessage());
                document.setFieldValue("Stat1256", srcStatement.getStat1256());
                document.setFieldValue("OKATOcode", srcStatement.getOkatoCode());
                document.setFieldValue("CBCcode", srcStatement.getCbcCode());
                document.setFieldValue("PayGrndParam", srcStatement.getPayGrndParam());
                document.setFieldValue("TaxPeriodParam1", srcStatement.getTaxPeriodParam1());
                document.setFieldValue("TaxPeriodParam2", srcStatement.getTaxPeriodParam2());
                document.setFieldValue("TaxPeriodParam3", srcStatement.getTaxPeriodParam3());
                document.setFieldValue("DocNumParam2", srcStatement.getDocNumParam2());
                document.setFieldValue("DocDateParam1", srcStatement.getDocDateParam1());
                document.setFieldValue("DocDateParam2", srcStatement.getDocDateParam2());
                document.setFieldValue("DocDateParam3", srcStatement.getDocDateParam3());
            } else {
                // Other modes only refresh the receiver bank name; photo mode already filled the
                // receiver bank above.
                if (!"NEW_FROM_PHOTO".equals(creatingMode) && bank != null)
                    fillReceiverBankName(bank, useLaw732);
            }

            // The defaults below apply to NEW, NEW_FROM_PHOTO, BACK_PAYMENT and REPEAT_PAYMENT
            // without a template. Modes working from a template keep its values.
            if (!("ADD".equals(creatingMode) || "NEW_FROM_TEMPLATE".equals(creatingMode)) &&
                    !("REPEAT_PAYMENT".equals(creatingMode) && sourceTemplate != null)) {
                document.setFieldValue("OperType", FIELD_OPERTYPE_DEFAULT_VALUE);
                // This runs after the REPEAT_PAYMENT tax branch, so for type 3 the TaxPeriodParam1
                // copied from the statement is replaced by "0".
                if (document.getPaymentType() == 3)
                    document.setFieldValue("TaxPeriodParam1", "0");
                else
                    document.setFieldValue("TaxPeriodParam1", "");
                if ("NEW_FROM_PHOTO".equals(creatingMode)) {
                    double nds = document.getNds();
                    // The rate is VAT over the net amount. For example, amount 120 with nds 20
                    // gives 20 / ((120 - 20) / 100) = 20, which is then normalized and classified.
                    // nds 0 gives rate 0 directly.
                    double ndsPercent = (nds == 0) ? 0 : nds / ((document.getAmount() - nds) / 100);
                    ndsPercent = NDSCalculationType.normalizeRate(ndsPercent);
                    document.setFieldValue("NDSCalculationType", NDSCalculationType.classifyRate(ndsPercent));
                    document.setFieldValue("NDSPercent", ndsPercent);
                } else {
                    // Outside photo mode, type 2 gets calculation type 1 at the configured VAT
                    // rate; every other type gets calculation type 3 at 0.0.
                    if (document.getPaymentType() == 2) {
                        document.setFieldValue("NDSCalculationType", 1);
                        document.setFieldValue("NDSPercent", PaymentFormatUtils.getVatRate());
                    } else {
                        document.setFieldValue("NDSCalculationType", 3);
                        document.setFieldValue("NDSPercent", 0.0);
                    }
                }
                // For type 1 the receiver bank, INN, property type and name mirror the payer
                // fields written earlier in this block, and the ground comes from a string
                // resource.
                if (document.getPaymentType() == 1) {
                    document.setFieldValue("ReceiverBIC", document.getPayerBic());
                    document.setFieldValue("ReceiverBankType", document.getPayerBankType());
                    document.setFieldValue("ReceiverBankName", document.getPayerBankName());
                    document.setFieldValue("ReceiverPlace", document.getPayerPlace());
                    document.setFieldValue("ReceiverPlaceType", document.getPayerPlaceType());
                    document.setFieldValue("ReceiverCorrAccount", document.getPayerCorrAccount());
                    document.setFieldValue("ReceiverINN", document.getPayerInn());
                    document.setFieldValue("ReceiverPropertyType", document.getPayerPropertyType());
                    document.setFieldValue("Receiver", document.getPayer());
                    document.setFieldValue("Ground", MBSClient.getInstance().getResources().getString(R.string.payment_self_ground));
                }

                document.setFieldValue("PaymentUrgent", FIELD_PAYMENTURGENT_DEFAULT_VALUE);
            }

            PaySendType psType = null;

            // Only NEW_FROM_TEMPLATE tries the template's own send-type code first. Otherwise, or
            // when that code is unknown, the lookup uses "1" for types other than 1 and null for
            // type 1. An unresolved type leaves both send-type fields "".
            if ("NEW_FROM_TEMPLATE".equals(creatingMode)) {
                psType = MBSClient.getInstance().getForegroundState().getPaySendTypeByCode(document.getSendTypeCode());
            }

            if (psType == null) {
                psType = PaymentFormatUtils.getPaySendType((document.getPaymentType()) != 1 ? "1" : null);
            }

            document.setFieldValue("SendTypeCode", (psType == null ? "" : psType.getCode()));
            document.setFieldValue("SendType", (psType == null ? "" : psType.getDescription()));

        }

        // a calculation type other than 0, 1 and 3 is reset according to the payment type
        if (sourceTemplate != null &&
                (document.getNdsCalculationType() != 0) && (document.getNdsCalculationType() != 1)
                && (document.getNdsCalculationType() != 3)) {
            // Reached only when a template exists, so EDIT documents are normalized too. For
            // example, calculation type 2 on a type 2 payment becomes 0, and on any other type
            // becomes 3.
            if (document.getPaymentType() == 2) {
                document.setFieldValue("NDSCalculationType", 0);
            } else {
                document.setFieldValue("NDSCalculationType", 3);
            }
        }
        // Recomputed for every mode from the final calculation type and percent, so it must follow
        // the normalization above.
        document.setFieldValue("NDSRule", NDSCalculationType.findNdsRateCode(document.getNdsCalculationType(), document.getNdsPercent()));

        // Stored as a string id; "" when findAccount returned null.
        document.setFieldValue("PayerAccountId", (account == null ? "" : String.valueOf(account.getId())));

        // For type 1 the receiver account is looked up among the current customer's own accounts.
        // ReceiverKPP copies the payer KPP, with "0" turned into "".
        if (document.getPaymentType() == 1) {
            BaseStructure receiverAccount = profile.findAccountOf(document.getReceiverAccount(),
                    AccountUtils.getCurrentCustomerId());
            document.setFieldValue("ReceiverAccountId", (receiverAccount == null ? ""
                    : String.valueOf(receiverAccount.getId())));
            document.setFieldValue("ReceiverKPP", "0".equals(document.getPayerKpp()) ? "" : document.getPayerKpp());
        }

        // IsUrgent is "1" only for send-type code "4", so it depends on SendTypeCode being set
        // above, or kept as it was for EDIT.
        if (document.getPaymentType() != 1)
            document.setFieldValue("IsUrgent", "4".equals(document.getSendTypeCode()) ? "1" : "0");

        // Поиск контрагента на базе удаленных контрагентов банка и установка дополнительных полей по контрагенту
        if (document.getPaymentType() != 1) {
            // The contact lookup runs only for documents without a template, outside the back and
            // repeat modes. It matches on receiver account, INN, KPP and BIC.
            if (sourceTemplate == null && !"BACK_PAYMENT".equals(creatingMode) &&
                    !"REPEAT_PAYMENT".equals(creatingMode)) {
                RemoteCorresp remoteCorresp = PaymentFormatUtils.findRemoteCorresp(document.getReceiverAccount(),
                        document.getReceiverInn(), document.getReceiverKpp(), document.getReceiverBic());
                if (remoteCorresp != null) {
                    document.setFieldValue("Email", remoteCorresp.getEmail());
                    document.setFieldValue("Phone", remoteCorresp.getPhone());
                }
            }
        }

        document.setFieldValue("SaveTemplate", 0);
        // The template is not saved by default, and its proposed name is the receiver.
        document.setFieldValue("TemplateName", document.getReceiver());

        // Notification is on when either phone or email is non-empty, for example after the
        // counterparty lookup above filled a phone.
        boolean shouldNotify = !(TextUtils.isEmpty(document.getPhone()) && TextUtils.isEmpty(document.getEmail()));
        document.setFieldValue("DoNotifyContractor", shouldNotify ? 1 : 0);

        // For tax payments, TaxPeriodCode is built from the three period parts and TaxPayType from
        // the first part's length. The dictionary title defaults to "" when none is found.
        if (document.getPaymentType() == 3) {
            String taxPeriodCode = PaymentFormatUtils.normalizeDatePartOrEmpty(
                    document.getTaxPeriodParam1(),
                    document.getTaxPeriodParam2(),
                    document.getTaxPeriodParam3());
            document.setFieldValue("TaxPeriodCode", taxPeriodCode);

            document.setFieldValue("TaxPayType", PaymentFormatUtils.getCodeByLength(document.getTaxPeriodParam1()));
            String title = PaymentFormatUtils.getTaxPeriodTitle(taxPeriodCode);
            document.setFieldValue("TaxPeriodParamDict", title == null ? "" : title);
        }

        setDocumentNDSParams();

        return document;
    }

    public PaymentOrder getDocument() {
        return document;
    }

    /**
     * Replaces the held order; a later createDocument call overwrites it again.
     */
    public void setDocument(PaymentOrder document) {
        this.document = document;
    }
}
