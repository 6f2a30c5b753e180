package app.async;

import android.os.Bundle;
import android.util.Log;

import com.valritix.mbcphone.siab.R;

import app.account.PaymentFormatUtils;
import app.elbetor.ScreenCallbacks;
import app.request.BaseRequestTask;

/**
 * Пересылает результат запроса объекту, сохранённому в теге представления.
 */
public class TagStatusTask extends AsyncTaskBase {

	public TagStatusTask(BaseRequestTask task, int action, int priority) {
		super(task, action, priority);
	}

	@Override
	public void run() {
		try {
			if (view == null) {
				return;
			}
			// A missing tag leaves callbacks null. The switch then throws and only finish runs.
			ScreenCallbacks callbacks = (ScreenCallbacks)view.getTag(R.id.PresenterObjectTag);
			Bundle params = new Bundle(host.getParams());
			switch (action) {
				case 1:
					callbacks.onComplete(params);
					break;
				// Failure is delivered through onRequestFailed, with the joined messages under "Errors".
				case 2:
					String errors = PaymentFormatUtils.joinErrorMessages(host.getErrors());
					params.putString("Errors", errors);
					callbacks.onRequestFailed(params);
					break;
			}
		} catch (Exception e) {
			Log.w("TagStatusTask", "Request result was not delivered", e);
		} finally {
			finish();
		}
	}
}
