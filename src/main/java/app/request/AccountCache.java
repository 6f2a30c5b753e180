package app.request;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.ClientProfile;

import java.util.List;

import app.model.CustomerContext;
import app.model.UserSession;

/**
 * The accounts and customers of the profile the user works in, as the request workers reach them.
 */
public final class AccountCache {

    private AccountCache() {
    }

    private static ClientProfile profile() {
        return MBSClient.getInstance().getForegroundState().getDocument();
    }

    public static Account getAccount(int id) {
        return profile().getAccountById(id);
    }

    public static void setAccounts(List<Account> accounts) {
        profile().setAccounts(accounts);
    }

    /** The branch and customer pair with this index. */
    public static CustomerContext getBranchCustomer(int index) {
        return profile().getCardLink(index);
    }

    /** The branch and customer pair of these bank record ids, or null. */
    public static CustomerContext findCustomerContext(String branchId, String customerId) {
        return profile().getCardLinkByKey(branchId, customerId);
    }

    public static UserSession getUser() {
        return profile().getSession();
    }
}
