/*
 * Hands a request's outcome to the strategy of the activity's presenter. Action 1 calls onResult,
 * and action 2 calls onError with the joined error messages under "Errors".
 */
package app.async;

import android.os.Bundle;

import app.account.PaymentFormatUtils;
import app.request.BaseRequestTask;

import callbacks.AuthActivityCallbacks;

/**
 * Передаёт результат запроса активности, реализующей {@link AuthActivityCallbacks}.
 */
public class BundleNotifyTask extends AsyncTaskBase {

	public BundleNotifyTask(BaseRequestTask task, int action, int priority) {
		super(task, action, priority);
	}

	@Override
	public void run() {
		try {
			// This is a copy, so putting "Errors" does not change the request's own params.
			Bundle result = new Bundle(host.getParams());
			switch (action) {
				case 1:
					((AuthActivityCallbacks)activity).getPresenter().getStrategy().onResult(result);
					break;
				case 2:
					result.putString("Errors", PaymentFormatUtils.joinErrorMessages(host.getErrors()));
					((AuthActivityCallbacks)activity).getPresenter().getStrategy().onError(result);
					break;
			}
		} catch (Exception ignored) {
		} finally {
			finish();
		}
	}
}
