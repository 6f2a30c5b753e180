/*
 * Looks up one bank by the BIC given in the bundle. The BIC goes into request parameter d, the
 * dictionary/bankru/getfull call fills a BankInfoParser, and the correspondent accounts are saved
 * against that BIC. The bank is then handed to a BankDataTask queued under requestId, with status
 * 2020 when sendRequest succeeds and 2035 when it fails.
 */
package app.request;

import android.os.Bundle;

import app.async.BankDataTask;
import app.xml.BankInfoParser;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.BankRu;
import com.valritix.mbcphone.structures.ClientProfile;

public class BankDictionaryTask extends BaseRequestTask {
    public BankDictionaryTask(MBSClient client, String id, ClientProfile clientProfile, Bundle bundle) {
        super(client, id, clientProfile, bundle);
    }

    @Override
    public void run() {
        try {
            BankDataTask task;
            String bic = params.getString("BIC");
            addParam("d", bic);
            BankInfoParser parser = new BankInfoParser();
            if (sendRequest("dictionary", "bankru", "getfull", parser)) {
                BankRu bank = parser.getBank();
                AppServices.getDatabase().saveCorrAccounts(parser.getCorrAccounts(), bic);
                task = new BankDataTask(this, 2020, 102);
                task.setResult(bank);
            } else task = new BankDataTask(this, 2035, 102);
            task.setAutoRemove(true);
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, task);
        } catch (Exception e) {
        } finally {
            AppServices.getRequestManager().remove(this);
        }
    }
}
