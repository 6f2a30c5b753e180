/*
 * Handles the actions of an invoice or work-completion act form, and before a save can offer to
 * update the matching saved counterparty. For SAVE and SAVE_AND_FORWARD it validates the form,
 * then looks up saved counterparties by the payer's INN and KPP. If any stored short name differs
 * from the payer name, it asks the user first. On confirmation, saveDictionaryData overwrites
 * those records from the payer fields and starts a background worker. The worker's outcome arrives
 * in onSaveDictionaryDataDone or onSaveDictionaryDataFailed, which resume the original document
 * action through the parent handler.
 */
package com.valritix.mbcphone.widget.forms;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.account.AccountUtils;
import app.contract.DataReceiverHolder;
import app.util.DialogUtils;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.interfaces.IDictionaryModifier;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseDictionaryData;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.ContractorsGroup;
import com.valritix.mbcphone.structures.FilterStatement;
import com.valritix.mbcphone.structures.RemoteCorresp;

import java.util.ArrayList;
import java.util.List;

public class InvoiceActionsHandler extends DocumentActionsHandler implements IDictionaryModifier {

    /**
     * Read once in the constructor from the user session's version info; when false, saves skip
     * the counterparty lookup entirely.
     */
    private final boolean isContractorSaveSupported;

    public InvoiceActionsHandler(DataReceiverHolder context, ClientProfile bankData) {
        super(context, bankData);
        isContractorSaveSupported = MBSClient.getInstance().getUserSession().hasVersionInfo("dictionary", "remotecorresp", "add40");
    }

    @Override
    protected void doAction(String action)
    {
        // A SAVE or SAVE_AND_FORWARD that shows the confirmation dialog breaks out early;
        // otherwise it falls through into the PRINT_FORM case and runs its scenario directly.
        switch (action) {
            case "SAVE":
            case "SAVE_AND_FORWARD":
                // A failed form check stops the action before any counterparty lookup or dialog.
                if (!checkControls()) return;

                // Если разрешено сохранение контрагента и у документа заданы ИНН и наименование
                // плательщика, ищем такого контрагента
                if (isContractorSaveSupported && areAllDataSpecifiedForContractor()) {
                    ContractorsGroup group = findContractorsGroup();
                    // The dialog appears only when a matching group was found and at least one
                    // stored name differs from the payer name.
                    if (needSaveContractorsGroup(group)) {
                        Bundle messageBundle = new Bundle();
                        messageBundle.putString("Text", getSaveContractorConfirmText());
                        messageBundle.putString("labelButtonPositive", ((Fragment)context).getString(R.string.DialogOK));
                        messageBundle.putString("labelButtonNegative", ((Fragment)context).getString(R.string.DialogCancel));
                        // Captures the action for the lambda, since the dialog answers
                        // asynchronously after doAction has returned.
                        String finalAction = action;
                        DialogUtils.showBundleDialog((AppCompatActivity)((Fragment)context).getActivity(), messageBundle, (bundle, clickButtonPositive) -> {
                            if (clickButtonPositive) {
                                Bundle args = new Bundle();
                                args.putString("ActionID", finalAction);
                                args.putParcelable("CONTRACTORS_GROUP", group);
                                // Confirming saves the counterparties first; the document action
                                // resumes from the worker's result callbacks.
                                saveDictionaryData(args);
                            } else {
                                // Declining skips the counterparty update and runs the document
                                // action unchanged.
                                launchActionScenario(finalAction);
                            }
                        });
                        break;
                    }
                }

            case "PRINT_FORM":
                // для печати формы документ не проверяем
                launchActionScenario(action);
                break;

            default:
                super.doAction(action);
        }
    }

    // запрашиваем сохранение контрагентов
    @Override
    public void saveDictionaryData(Bundle args) {
        // A missing bundle or an empty group makes this a no-op, so no worker starts and no
        // progress is shown.
        if (args == null) return;

        ContractorsGroup group = args.getParcelable("CONTRACTORS_GROUP");
        if (group == null || group.getCorresps().isEmpty()) return;

        boolean isCustomerJuridical = MBSClient.getInstance().getForegroundState().getProfile().getCustomer(AccountUtils.getCurrentCustomerId()).isJuridical();
        String payerName = document.getStringValue("PayerName");
        String payerINN = document.getStringValue("PayerINN");
        String payerKPP = document.getStringValue("PayerKPP");
        // For a juridical current customer, the document's payer legal address replaces the
        // group's address; otherwise the group keeps its own address.
        String legalAddress = isCustomerJuridical
                            ? document.getStringValue("PayerJurAddress")
                            : group.getLegalAddress();

        // Every matched record gets the same payer name, INN, KPP and address, overwriting what
        // the dictionary held.
        for (RemoteCorresp corresp : group.getCorresps()) {
            corresp.setNameShort(payerName);
            corresp.setInn(payerINN);
            corresp.setFiscalReasonCode(payerKPP);
            corresp.setLegalAddress(legalAddress);
        }

        // ActionID defaults to "SAVE" when absent, and the callbacks use it to resume the document
        // action.
        String actionID = args.getString("ActionID", "SAVE");
        Bundle bundle = new Bundle();
        bundle.putString("CustomerBankRecordId", AccountUtils.getCurrentCustomerId());
        bundle.putString("ActionID", actionID);
        bundle.putParcelable("CONTRACTORS_GROUP", group);

        showProgress(actionID);
        String worker = "com.valritix.mbcphone.threads.worker.ContractorsEditDataWorker";
        // The worker name carries the action and document type, e.g. action "SAVE" on an
        // "OutgoingInvoice" gives "...ContractorsEditDataWorker.SAVE.OutgoingInvoice".
        worker += "." + actionID + "." + document.getTypeName();
        MBSClient.getInstance().getForegroundState().startWorker(context, worker, bankData, 133, bundle);
    }

    @Override
    public void onSaveDictionaryDataDone(Bundle serviceBundle) {
        hideProgress();

        String message = getSaveContractorSuccessText();
        /* после сохранения контрагента сохраняем документ */
        DialogUtils.showTooltipWithCallback((AppCompatActivity) ((Fragment)context).getActivity(), message, serviceBundle, bundle -> {
            if (bundle == null || !bundle.containsKey("ActionID")) return;
            // Calls the parent handler's doAction rather than this override, so the resumed save
            // does not look up counterparties or prompt again.
            InvoiceActionsHandler.super.doAction(bundle.getString("ActionID"));
        });
    }

    @Override
    public void onSaveDictionaryDataFailed(Bundle serviceBundle) {
        hideProgress();

        // Joins the type-specific failure text and the worker's own "Text" with a newline.
        String message = getSaveContractorFailedText().
                concat("\n").
                concat(serviceBundle.getString("Text"));

        // With an ActionID, the user may still save the document; OK resumes the action through
        // the parent handler and Cancel does nothing. Without one, only the message is shown.
        if (serviceBundle.containsKey("ActionID")) {
            serviceBundle.putString("Text", message);
            serviceBundle.putString("labelButtonPositive", ((Fragment)context).getString(R.string.DialogOK));
            serviceBundle.putString("labelButtonNegative", ((Fragment)context).getString(R.string.DialogCancel));
            DialogUtils.showBundleDialog((AppCompatActivity) ((Fragment)context).getActivity(), serviceBundle, (bundle, clickButtonPositive) -> {
                if (clickButtonPositive) {
                    InvoiceActionsHandler.super.doAction(bundle.getString("ActionID"));
                }
            });
        } else {
            DialogUtils.showTooltip((AppCompatActivity)((Fragment)context).getActivity(), message);
        }
    }

    /**
     * Guarantees a non-empty PayerName before needSaveContractorsGroup calls equalsIgnoreCase on
     * it.
     */
    private boolean areAllDataSpecifiedForContractor() {
        return !TextUtils.isEmpty(document.getStringValue("PayerINN")) &&
                !TextUtils.isEmpty(document.getStringValue("PayerName"));
    }

    /**
     * Only ActWorkComplete and OutgoingInvoice have texts; any other type gets an empty string.
     * The success and failure helpers below follow the same rule.
     */
    private String getSaveContractorConfirmText() {
        String text = "";
        switch (document.getTypeName()) {
            case "ActWorkComplete":
                text = ((Fragment)context).getString(R.string.message_save_customer);
                break;

            case "OutgoingInvoice":
                text = ((Fragment)context).getString(R.string.message_save_payer);
                break;
        }

        return text;
    }

    private String getSaveContractorSuccessText() {
        String text = "";
        switch (document.getTypeName()) {
            case "ActWorkComplete":
                text = ((Fragment)context).getString(R.string.customer_saved_successfully);
                break;

            case "OutgoingInvoice":
                text = ((Fragment)context).getString(R.string.payer_saved_successfully);
                break;
        }

        return text;
    }

    private String getSaveContractorFailedText() {
        String text = "";
        switch (document.getTypeName()) {
            case "ActWorkComplete":
                text = ((Fragment)context).getString(R.string.customer_save_failed);
                break;

            case "OutgoingInvoice":
                text = ((Fragment)context).getString(R.string.payer_save_failed);
                break;
        }

        return text;
    }

    /**
     * Matches dictionary records on both INN and KPP. It returns null when nothing matches, and
     * each result is cast to RemoteCorresp.
     */
    private ContractorsGroup findContractorsGroup() {
        List<FilterStatement.Statement> statements = new ArrayList<>();
        statements.add(new FilterStatement.Statement("INN", document.getStringValue("PayerINN")));
        statements.add(new FilterStatement.Statement("FiscalReasonCode", document.getStringValue("PayerKPP")));

        List<BaseDictionaryData> foundCorresps = MBSClient.getInstance().getForegroundState().queryDictionary(bankData, "RemoteCorresp", statements);

        if (foundCorresps == null || foundCorresps.isEmpty()) return null;

        ContractorsGroup group = new ContractorsGroup();
        for (BaseDictionaryData corresp : foundCorresps) {
            group.addCorresp((RemoteCorresp)corresp);
        }

        return group;
    }

    private boolean needSaveContractorsGroup(ContractorsGroup group) {
        if (group == null || group.getCorresps().isEmpty()) return false;

        String payerName = document.getStringValue("PayerName");
        // Имя контрагента отличается от имени плательщика - сохраняем, одинаковое - сохранять нечего
        for (RemoteCorresp corresp : group.getCorresps()) {
            // The comparison ignores case, so payer "Alpha" against a stored "ALPHA" needs no
            // save, while a stored "Beta" triggers one.
            if (!payerName.equalsIgnoreCase(corresp.getNameShort())) return true;
        }

        return false;
    }
}
