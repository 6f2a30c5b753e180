/*
 * Reports export and file download results to the presenter stored in the tag of the view located
 * by attach. The ActionID param chooses between the export and download callbacks, and defaults to
 * "EXPORT" when absent. Action 0 passes the file to the same tag object as an
 * IExportPresenterSize. Every path, including the early returns, ends in finish.
 */
package app.async;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.widget.forms.IExportPresenter;
import com.valritix.mbcphone.widget.forms.IExportPresenterSize;

import java.io.File;

import app.account.PaymentFormatUtils;
import app.request.BaseRequestTask;
import app.util.DialogUtils;

/**
 * Обвертка, сообщающая презентеру экспорта о результатах его работы.
 */
public class ExportTask extends AsyncTaskBase {

	public ExportTask(BaseRequestTask task, int action, int priority) {
		super(task, action, priority);
	}

	@Override
	public void run() {
		try {
			if (view == null) {
				return;
			}
			IExportPresenter presenter = (IExportPresenter)view.getTag(R.id.PresenterObjectTag);
			if (presenter == null) {
				return;
			}
			String actionId = host.getParams().getString("ActionID", "EXPORT");
			switch (action) {
				case 0:
					File file = (File) result;
					// The tag object must implement both interfaces. A non-null tag that is not an
					// IExportPresenter has already failed the earlier cast, and the catch hides
					// either failure.
					IExportPresenterSize sizePresenter = (IExportPresenterSize)view.getTag(R.id.PresenterObjectTag);
					if (sizePresenter != null) {
						sizePresenter.onFileDownloadedSize(file);
					}
					break;
				case 1040:
					if ("EXPORT".equals(actionId)) {
						presenter.onExportDone();
					} else {
						presenter.onFileDownloaded((File)result);
					}
					break;
				case 1035:
					if ("EXPORT".equals(actionId)) {
						presenter.onExportFailed();
					} else {
						presenter.onFileDownloadFailed();
					}
					DialogUtils.showTooltip(activity, PaymentFormatUtils.joinErrorMessages(host.getErrors()));
					break;
			}
		} catch (Exception ignored) {
		} finally {
			finish();
		}
	}
}
