/*
 * Loads the user's customers, branches and account links with a dictionary/filter/user request. It
 * saves them to the database under the session user id and links them into the profile. Results
 * reach the UI as DictionaryRequestTask items queued under requestId: 1035 or 1045 with an error
 * entry when loading fails, and 1020 whenever the profile has customers from before or from this
 * reply. A single run can therefore queue both an error task and a success task.
 */
package app.request;

import android.os.Bundle;

import app.account.AccountUtils;
import app.async.AsyncTaskBase;
import app.async.DictionaryRequestTask;
import app.model.CustomerContext;
import app.xml.ClientDataParser;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Branch;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Customer;
import com.valritix.mbcphone.structures.Errors;

import java.util.List;

public class CustomersBranchesLoadTask extends BaseRequestTask {

    public CustomersBranchesLoadTask(MBSClient client, String id, ClientProfile clientProfile, Bundle bundle) {
        super(client, id, clientProfile, bundle);
    }

    /**
     * apply writes the preference asynchronously, so the call returns before the value is on disk.
     */
    public static void setLicenseWarningShown(boolean isShown) {
        MBSClient.getInstance().getPreferences().edit().putBoolean("shouldShowMessageOnLicenseWarning", isShown).apply();
    }

    /**
     * Reads true until the flag has been set, so the license warning is reported by default.
     */
    public static boolean isLicenseWarningShown() {
        return MBSClient.getInstance().getPreferences().getBoolean("shouldShowMessageOnLicenseWarning", true);
    }

    @Override
    public void run() {
        try {
            // A cancelled task returns before any request, and the finally block still unregisters
            // it.
            if (isCancelled()) {
                return;
            }
            // Taken before the request so that a failure can pick its status: 1035 if the profile
            // already had customers, 1045 if it had none.
            boolean hadCustomers = profile.getCustomers() != null && profile.getCustomers().size() > 0;
            int groupId = profile.getSession().getUserId();
            ClientDataParser parser = new ClientDataParser();
            AsyncTaskBase task;
            if (super.sendRequest("dictionary", "filter", "user", parser)) {
                List<Customer> customers = parser.getCustomers();
                if (customers.size() > 0) {
                    List<Branch> branches = parser.getBranches();
                    List<CustomerContext> contexts = AppServices.getDatabase().saveBranchCustomers(groupId, branches, customers, parser.getAccountLinks());
                    profile.link(branches, customers, contexts);
                    // When the reply carries a source id and the warning flag is set, the id is
                    // queued as an error with status 1035. The data above is already saved and
                    // linked by then, and a 1020 task still follows.
                    if (parser.getSourceId() != null && isLicenseWarningShown()) {
                        this.errors.add(new Errors(0, "0", parser.getSourceId()));
                        task = new DictionaryRequestTask(this, 1035, 199);
                        task.setAutoRemove(true);
                        AppServices.getPendingUITaskManager().addPendingUITask(this.requestId, task);
                    }
                    AccountUtils.setNoLicensePhotoPay(parser.getUserLogin());
                    MBSClient.getInstance().getWidgetActions().updateSignAndSendTypes(
                            parser.getSignTypes(), parser.getSendTypes()
                    );
                } else {
                    this.errors.add(new Errors(0, "0", MBSClient.getInstance().getString(R.string.customers_branches_load_error)));
                    task = new DictionaryRequestTask(this, hadCustomers ? 1035 : 1045, 199);
                    task.setAutoRemove(true);
                    AppServices.getPendingUITaskManager().addPendingUITask(this.requestId, task);
                }
            } else {
                // Here the error is inserted at the front of the list, whereas the empty-customers
                // branch appends it.
                this.errors.add(0, new Errors(0, "0", MBSClient.getInstance().getString(R.string.customers_branches_load_error)));
                task = new DictionaryRequestTask(this, hadCustomers ? 1035 : 1045, 199);
                task.setAutoRemove(true);
                AppServices.getPendingUITaskManager().addPendingUITask(this.requestId, task);
            }
            // This runs after the error branches too, so with earlier customers a failed reload
            // queues a 1035 task followed by a 1020 task.
            if (hadCustomers || parser.getCustomers().size() > 0) {
                task = new DictionaryRequestTask(this, 1020, 199);
                task.setAutoRemove(true);
                AppServices.getPendingUITaskManager().addPendingUITask(this.requestId, task);
            }
        } catch (Exception e) {
        } finally {
            AppServices.getRequestManager().remove(this);
        }
    }
}
