/*
 * Reports remote correspondence link and check results to a traffic-light manager. The manager is
 * taken from the tagged view, or else from a TrafficLightHost activity. Link codes 200 and 201
 * share the call after the switch. Check codes 202 and 203 call their own callback and return, and
 * finish still runs from finally.
 */
package app.async;

import android.os.Bundle;

import com.valritix.mbcphone.interfaces.ITrafficLightManager;
import com.valritix.mbcphone.siab.R;

import app.account.PaymentFormatUtils;
import app.request.BaseRequestTask;
import app.util.DialogUtils;

import app.callbacks.TrafficLightHost;

/**
 * Задача для работы со статусом удаленной корреспонденции.
 */
public class RemoteCorrespTask extends AsyncTaskBase {

	public RemoteCorrespTask(BaseRequestTask task, int action, int priority) {
		super(task, action, priority);
	}

	@Override
	public void run() {
		try {
			ITrafficLightManager presenter = null;
			if (view != null) {
				presenter = (ITrafficLightManager)view.getTag(R.id.PresenterObjectTag);
			} else if (activity instanceof TrafficLightHost) {
				presenter = ((TrafficLightHost)activity).getTrafficLightManager();
			}
			if (presenter == null) {
				return;
			}
			String linkId = null;
			// This local hides the result field, which is therefore read as this.result.
			Bundle result = null;
			switch (action) {
				case 200:
					linkId = (String) this.result;
					break;
				case 201:
					DialogUtils.showTooltip(activity, PaymentFormatUtils.joinErrorMessages(host.getErrors()));
					// Falls through to the link callback with linkId still null.
					break;
				case 202:
					result = (Bundle) this.result;
					presenter.onCheckRemoteCorrespRequestDone(result);
					return;
				case 203:
					DialogUtils.showToast(activity, PaymentFormatUtils.joinErrorMessages(host.getErrors()));
					presenter.onCheckRemoteCorrespRequestDone(result);
					return;
				default:
					return;
			}
			presenter.onLinkRemoteCorrespRequestDone(linkId);
		} catch (Exception ignored) {
		} finally {
			finish();
		}
	}
}
