/*
 * Handles the actions of a payment order and adds a step that saves the receiver as a contractor
 * in the RemoteCorresp dictionary. buildActionsList extends the base actions depending on RUR
 * accounts, server forward statuses and the cancellation-request feature. doAction intercepts
 * SIGN, SIGN_AND_SEND and SAVE: when contractor saving applies and the receiver data is complete,
 * it looks up contractors by the receiver's INN and KPP. It then saves at once, asks the user, or
 * falls through to the base action. saveDictionaryData fills the group and starts a worker. The
 * IDictionaryModifier callbacks hide progress and resume the original action carried under
 * "ActionID", calling the base doAction so the contractor step is not repeated.
 */
package com.valritix.mbcphone.widget.forms;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.account.AccountUtils;
import app.model.DocAction;
import app.callbacks.ControllerProvider;
import app.contract.DataReceiverHolder;
import app.ui2.SettingsCache;
import app.util.DialogUtils;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.dialogs.bottomsheet.PreviewBottomFragment;
import com.valritix.mbcphone.interfaces.IDictionaryModifier;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseDictionaryData;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.ContractorsGroup;
import com.valritix.mbcphone.structures.Customer;
import com.valritix.mbcphone.structures.FeatureSettings;
import com.valritix.mbcphone.structures.FilterStatement;
import com.valritix.mbcphone.structures.PaymentOrder;
import com.valritix.mbcphone.structures.RemoteCorresp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Обработчик действий для платежного поручения.
 */
public class PaymentOrderActionsHandler extends DocumentActionsHandler
                                        implements IDictionaryModifier {

    public PaymentOrderActionsHandler(DataReceiverHolder dataReceiverHolder,
            ClientProfile bankData) {
        super(dataReceiverHolder, bankData);
    }

    /**
     * TextUtils.isEmpty treats null and "" alike. doAction checks this before the contractor path,
     * so the receiver account, BIC and name compared with equals later are never null there.
     */
    private boolean areAllDataSpecifiedForCorresp() {
        //БИК банка, ИНН, р/сч получателя и Наименование получателя должны быть обязательно указаны
        return !TextUtils.isEmpty(((PaymentOrder) document).getReceiverInn()) &&
                !TextUtils.isEmpty(((PaymentOrder) document).getReceiverAccount()) &&
                !TextUtils.isEmpty(((PaymentOrder) document).getReceiverBic()) &&
                !TextUtils.isEmpty(((PaymentOrder) document).getReceiver());
    }

    /**
     * checkControls runs the base validation. If it fails, nothing is saved and the original
     * action is not run either. The action name travels in the bundle so the result callbacks can
     * resume it.
     */
    private void doSaveContractor(String actionName, ContractorsGroup contractorsGroup) {

        if (!checkControls()) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("ActionID", actionName);
        bundle.putParcelable("CONTRACTORS_GROUP", contractorsGroup);
        saveDictionaryData(bundle);
    }

    /**
     * The dictionary is queried with two statements, INN and FiscalReasonCode, taken from the
     * document's receiver. The result is null when the query returns null or no rows, never an
     * empty group.
     */
    private ContractorsGroup findContractorsGroup() {
        List<FilterStatement.Statement> statements = new ArrayList<>();
        statements.add(new FilterStatement.Statement("INN",
                ((PaymentOrder) document).getReceiverInn()));
        statements.add(new FilterStatement.Statement("FiscalReasonCode",
                ((PaymentOrder) document).getReceiverKpp()));

        List<BaseDictionaryData> dictionaryList = MBSClient.getInstance()
                .getForegroundState().queryDictionary(bankData,
                        "RemoteCorresp", statements);
        if (dictionaryList != null && !dictionaryList.isEmpty()) {
            ContractorsGroup contractorsGroup = new ContractorsGroup();
            for (BaseDictionaryData data : dictionaryList) {
                contractorsGroup.addCorresp((RemoteCorresp) data);
            }
            return contractorsGroup;
        }
        return null;
    }

    /**
     * Returns the first entry whose account and BIC both equal the document's. Unlike
     * needSaveContractorsGroup, the correspondent account is not compared, so an entry with
     * another corr account is still picked and then overwritten by saveDictionaryData.
     */
    private RemoteCorresp findInGroup(ContractorsGroup contractorsGroup) {
        if (contractorsGroup != null && !contractorsGroup.getCorresps().isEmpty()) {
            String receiverAccount = ((PaymentOrder) document).getReceiverAccount();
            String receiverBic = ((PaymentOrder) document).getReceiverBic();

            for (RemoteCorresp corresp : contractorsGroup.getCorresps()) {
                if (receiverAccount.equals(corresp.getAccountNumber()) &&
                    receiverBic.equals(corresp.getBic())) {
                    return corresp;
                }
            }
        }
        return null;
    }

    private boolean isSaveContractorSupported() {
        // Reached only when context is not a PreviewBottomFragment. The casts require a Fragment
        // whose activity implements ControllerProvider and returns a PaymentEditFormController.
        Fragment fragment = (Fragment) context;

        PaymentEditFormController formController =
                (PaymentEditFormController) ((ControllerProvider) fragment.getActivity()).getController();

        // для платежа себе контрагент не сохраняется
        return formController.isRemoteCorrespAddSupported() &&
                ((PaymentOrder) document).getPaymentType() != 1;
    }

    /**
     * Returns true when there is no group, or unless one entry matches account, BIC and corr
     * account and every entry's short name equals the receiver name ignoring case. For example,
     * one matching entry named "alpha" with receiver "ALPHA" gives false, while a second entry
     * named "Beta" gives true. An empty group gives true because nothing is found.
     */
    private boolean needSaveContractorsGroup(ContractorsGroup contractorsGroup) {
        if (contractorsGroup == null) {
            return true;
        }

        boolean correspFound = false;
        boolean sameNames = true;
        String receiverAccount = ((PaymentOrder) document).getReceiverAccount();
        String receiverBic = ((PaymentOrder) document).getReceiverBic();
        String receiverName = ((PaymentOrder) document).getReceiver();
        String correspAccount = ((PaymentOrder) document).getReceiverCorrAccount();

        //ищем что сохранить и нужно ли сохранять вообще.
        //спрашиваем если не нашли со всеми нашими данными, или нашли похожего корреса
        //с отличием в названии - то есть собираемся добавить нового
        for (RemoteCorresp corresp : contractorsGroup.getCorresps()) {
            if (sameNames && !receiverName.equalsIgnoreCase(corresp.getNameShort())) {
                sameNames = false;
            }

            if (!correspFound && receiverAccount.equals(corresp.getAccountNumber()) &&
                    receiverBic.equals(corresp.getBic()) &&
                    correspAccount.equals(corresp.getCorrAccount())) {
                correspFound = true;
            }
        }

        //два флага означают что у нас уже точно такой есть
        if (correspFound && sameNames) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Cancel calls the base doAction directly, bypassing this class's override, so the same prompt
     * is not shown again. OK saves, and the save callbacks resume the action.
     */
    private void saveContractorIfConfirmed(final String actionName,
            final ContractorsGroup contractorsGroup) {

        Bundle bundle = new Bundle();
        bundle.putString("Text", ((Fragment) context).getString(R.string.message_save_receiver));
        bundle.putString("labelButtonPositive",
                ((Fragment) context).getString(R.string.DialogOK));
        bundle.putString("labelButtonNegative",
                ((Fragment) context).getString(R.string.DialogCancel));

        AppCompatActivity activity = (AppCompatActivity) ((Fragment) context).getActivity();
        DialogUtils.showBundleDialog(activity, bundle, (args, actionResult) -> {
            if (actionResult) {
                doSaveContractor(actionName, contractorsGroup);
            } else {
                PaymentOrderActionsHandler.super.doAction(actionName);
            }
        });
    }

    @Override
    protected void buildActionsList() {
        // The base list is built first; the calls below only append to it.
        super.buildActionsList();

        SettingsCache settingsCache = MBSClient.getInstance().getAppServices();

        // ADD and SAVE_TO_TEMPLATE are added only when the current customer has no RUR accounts
        // under the filter {0, 4}.
        boolean rurAccountsDontExist = bankData
                .getRurAccounts(AccountUtils.getCurrentCustomerId(), new int[]{0, 4})
                .isEmpty();
        if (rurAccountsDontExist) {
            actions.addAction(new DocAction("ADD"));
            actions.addAction(new DocAction("SAVE_TO_TEMPLATE"));
        }

        //если статус документа не входит в перечисленные в настройках сервера статусы,
        //то обрабатываем действие "DOCUMENT_FORWARD"
        if (!TextUtils.isEmpty(settingsCache.getServerSettings()
                .getPaymentForwardStatuses())) {

            // The setting is a ";" separated list with spaces removed, so "2; 5;7" becomes
            // ["2","5","7"]. It is sorted because binarySearch needs sorted input. A negative
            // index means the status, compared as a string, is not in the list, and only then is
            // DOCUMENT_FORWARD added.
            String[] forwardStatuses = settingsCache.getServerSettings()
                    .getPaymentForwardStatuses()
                    .replaceAll(" ", "")
                    .split(";");
            String documentStatus = String.valueOf(document.getStatus());
            Arrays.sort(forwardStatuses);
            int index = Arrays.binarySearch(forwardStatuses, documentStatus);

            if (index < 0) {
                actions.addAction(new DocAction("DOCUMENT_FORWARD"));
            }
        }

        // For cards not marked unlimited, REVOKE is added unless the current customer has
        // CANCELLATION_REQUEST enabled; a missing customer counts as not having it.
        if (!bankData.getCard().isUnlimited()) {
            //есть ли у клиента услуга запроса на отзыв
            boolean supportRequestRevoke = false;
            Customer customer = bankData.getCustomer(AccountUtils.getCurrentCustomerId());
            if (customer != null) {
                supportRequestRevoke = customer.getServiceSettings()
                        .isEnabled(FeatureSettings.Feature.CANCELLATION_REQUEST);
            }
            if (!supportRequestRevoke) {
                actions.addAction(new DocAction("REVOKE"));
            }
        }
    }

    @Override
    protected void doAction(String actionName) {
        // Обработка дополнительных действий над документом перед тем,
        // как вызвать действие из базового обработчика.
        switch (actionName) {

            //при сохранении и подписи, возможно, нужно сохранить контрагента
            case "SIGN":
            case "SIGN_AND_SEND":
            case "SAVE":
                // Inside a preview bottom sheet the contractor step is skipped and the base action
                // runs directly.
                if (context instanceof PreviewBottomFragment) {
                    break;
                }
                if (isSaveContractorSupported() && areAllDataSpecifiedForCorresp()) {

                    ContractorsGroup contractorsGroup = findContractorsGroup();
                    //если включено уведомление контрагента, сохраняем его без подтверждения
                    if ("1".equals(document.getMetaField("DoNotifyContractor").getStringValue(""))) {
                        doSaveContractor(actionName, contractorsGroup);
                        return;
                    }

                    // Otherwise the user is asked only for a new or changed contractor. An
                    // unchanged existing one falls through to the base action.
                    if (needSaveContractorsGroup(contractorsGroup)) {
                        saveContractorIfConfirmed(actionName, contractorsGroup);
                        return;
                    }
                }
        }

        // Reached for every other action and whenever no contractor save or prompt was started.
        super.doAction(actionName);
    }

    @Override
    public void onSaveDictionaryDataDone(Bundle result) {
        // Pairs with the showProgress call in saveDictionaryData.
        hideProgress();
        String message = ((Fragment) context).getString(R.string.receiver_saved_successfully);
        DialogUtils.showTooltipWithCallback(((AppCompatActivity) ((Fragment) context).getActivity()), message, result,
                args -> {
                    //после сохранения контрагента запускаем исходное действие
                    if (args != null && args.containsKey("ActionID")) {
                        // Only a callback bundle that carries "ActionID" resumes the original
                        // action, through the base class so the contractor check is not run again.
                        PaymentOrderActionsHandler.super
                                .doAction(args.getString("ActionID"));
                    }
                });
    }

    @Override
    public void onSaveDictionaryDataFailed(Bundle result) {
        hideProgress();
        // result is expected to hold "Text"; the message is the failure string, a newline, then
        // that text.
        String message = ((Fragment) context).getString(R.string.receiver_save_failed)
                                      .concat("\n")
                                      .concat(result.getString("Text"));

        // With "ActionID" present the same bundle is reused for the dialog, with "Text" replaced
        // by the combined message. OK runs the original action despite the failed save, and Cancel
        // does nothing. Without "ActionID" only a tooltip is shown.
        if (result.containsKey("ActionID")) {
            result.putString("Text", message);
            result.putString("labelButtonPositive",
                    ((Fragment) context).getString(R.string.DialogOK));
            result.putString("labelButtonNegative",
                    ((Fragment) context).getString(R.string.DialogCancel));
            DialogUtils.showBundleDialog(((AppCompatActivity) ((Fragment) context).getActivity()), result,
                    (bundle, actionResult) -> {
                        if (actionResult) {
                            PaymentOrderActionsHandler.super.doAction(bundle.getString("ActionID"));
                        }
                    });
        } else {
            DialogUtils.showTooltip(((AppCompatActivity) ((Fragment) context).getActivity()), message);
        }
    }

    @Override
    public void saveDictionaryData(Bundle bundle) {
        ContractorsGroup contractorsGroup = bundle
                .getParcelable("CONTRACTORS_GROUP");
        // A missing group, as when findContractorsGroup found nothing, starts an empty one.
        if (contractorsGroup == null) {
            contractorsGroup = new ContractorsGroup();
        }

        RemoteCorresp corresp = findInGroup(contractorsGroup);
        // No entry matched account and BIC, so a new one is appended with remark and record id
        // "1"; otherwise the matched entry is updated in place.
        if (corresp == null) {
            corresp = new RemoteCorresp();
            corresp.setRemark("1");
            corresp.setRecordId("1");
            contractorsGroup.addCorresp(corresp);
        }

        // Receiver details from the document overwrite the chosen entry's values.
        corresp.setAccountNumber(((PaymentOrder) document).getReceiverAccount());
        corresp.setBic(((PaymentOrder) document).getReceiverBic());
        corresp.setInn(((PaymentOrder) document).getReceiverInn());
        corresp.setFiscalReasonCode(((PaymentOrder) document).getReceiverKpp());
        corresp.setBankName(((PaymentOrder) document).getReceiverBankName());
        corresp.setCorrAccount(((PaymentOrder) document).getReceiverCorrAccount());
        corresp.setBankType(((PaymentOrder) document).getReceiverBankType());
        corresp.setPropertyType(((PaymentOrder) document).getReceiverPropertyType());

        //признак бюджетного получателя
        corresp.setBudget(((PaymentOrder) document).getPaymentType() ==
                3);

        //если включено уведомление контрагента, сохраняем его email и телефон
        if ("1".equals(document.getMetaField("DoNotifyContractor").getStringValue(""))) {
            // Email and phone are copied only when non-empty, so an empty document value keeps
            // what the entry already had.
            String email =  document.getMetaField("Email").getStringValue("");
            String phone =  document.getMetaField("Phone").getStringValue("");

            if (!TextUtils.isEmpty(email)) {
                corresp.setEmail(email);
            }
            if (!TextUtils.isEmpty(phone)) {
                corresp.setPhone(phone);
            }
        }

        //всем контрагентам группы ставим наименование получателя из документа
        String nameShort = ((PaymentOrder) document).getReceiver();
        // Every entry of the group is renamed, not only the chosen one, so all short names match
        // the document's receiver.
        for (RemoteCorresp corresp_ : contractorsGroup.getCorresps()) {
            corresp_.setNameShort(nameShort);
        }

        // Falls back to "SAVE" when the bundle carries no action name.
        String actionName = bundle.getString("ActionID",
                "SAVE");
        Bundle arguments = new Bundle();
        arguments.putString("CustomerBankRecordId", AccountUtils.getCurrentCustomerId());
        arguments.putString("ActionID", actionName);
        arguments.putParcelable("CONTRACTORS_GROUP", contractorsGroup);
        showProgress(actionName);

        // The worker name joins the fixed prefix, the action and the document type name; action
        // SAVE gives the prefix, then ".SAVE.", then document.getTypeName().
        String threadName = "com.valritix.mbcphone.threads.worker.ContractorsEditDataWorker." +
                actionName +
                "." +
                document.getTypeName();
        MBSClient.getInstance()
                .getForegroundState()
                .startWorker(context, threadName, bankData, 133, arguments);
    }
}
