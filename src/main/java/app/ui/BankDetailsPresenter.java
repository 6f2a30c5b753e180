/*
 * Handles a pick in a bank dictionary by showing progress and starting a background worker,
 * passing it the chosen bank's BIC. The worker's tag is built from the current customer and
 * dictionary. loadBankData later hides the progress and completes the pick through the parent
 * presenter.
 */
package app.ui;

import android.os.Bundle;

import app.account.AccountUtils;
import app.model.DictionaryCatalog;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BankRu;
import com.valritix.mbcphone.structures.BaseDictionaryData;
import com.valritix.mbcphone.structures.ClientProfile;

import app.contract.DataReceiverHolder;

public class BankDetailsPresenter extends DictionaryFragmentPresenter {
	public BankDetailsPresenter(DataReceiverHolder fragment, ClientProfile customerInfo, DictionaryCatalog dictionary) {
		super(fragment, customerInfo, dictionary);
	}

	@Override
	protected void dispatchItemSelected(BaseDictionaryData item) {
		showProgress();
		Bundle args = new Bundle();
		// The cast assumes every item this presenter receives is a BankRu; any other item type
		// throws ClassCastException.
		args.putString("BIC", ((BankRu) item).getBic());

		// The tag joins the worker class path, the current customer id and the dictionary name, so
		// each customer and dictionary pair gets its own tag.
		String threadTag = "com.valritix.mbcphone.threads.worker.BankRuFullDataWorker." +
				AccountUtils.getCurrentCustomerId() + "." + dictionary.getDictionaryName();

		swipeRefresh.setTag(threadTag);
		// The keyed setTag stores the presenter alongside the plain tag set above without
		// replacing it.
		swipeRefresh.setTag(R.id.PresenterObjectTag, this);

		MBSClient.getInstance().getForegroundState().startWorker(fragment, threadTag, customerInfo, 26, args);
	}

	public void loadBankData(BaseDictionaryData item) {
		hideProgress();
		// Calls the parent's handling directly, skipping this class's override, so no second
		// worker is started.
		super.dispatchItemSelected(item);
	}

	public void loadBankDataByBic(String bic) {
		hideProgress();
		super.showError(bic, null);
	}
}
