/*
 * Tells the statement-distribution edit form whether saving succeeded; the form is taken from the
 * activity as a FormProvider. On 1035 the joined errors appear in a tooltip before
 * onSaveDistributionFailed gets the request's params.
 */
package app.async;

import com.valritix.mbcphone.widget.forms.StatementDistributionEditFormController;

import app.account.PaymentFormatUtils;
import app.request.BaseRequestTask;
import app.util.DialogUtils;

import core.FormProvider;

/**
 * Класс обработчика статуса сохранения рассылки выписок.
 */
public class DistributionSaveTask extends AsyncTaskBase {

	public DistributionSaveTask(BaseRequestTask task, int action, int priority) {
		super(task, action, priority);
	}

	@Override
	public void run() {
		try {
			// Throws if the activity is not a FormProvider or holds another form; the catch hides
			// the exception and finish still runs.
			StatementDistributionEditFormController controller = (StatementDistributionEditFormController)((FormProvider)activity).getFormController();
			switch (action) {
				case 1040:
					controller.onSaveDistributionDone();
					break;
				case 1035:
					String errors = PaymentFormatUtils.joinErrorMessages(host.getErrors());
					DialogUtils.showTooltip(activity, errors);
					controller.onSaveDistributionFailed(host.getParams());
					break;
			}
		} catch (Exception ignored) {
		} finally {
			finish();
		}
	}
}
