/*
 * Delivers a loaded document, or a load failure, to a document form controller. The controller
 * comes from the activity when it is a ControllerProvider, and otherwise from the preview of a
 * PreviewBottomFragment receiver. With neither, the null controller throws inside try and only
 * finish runs.
 */
package app.async;

import com.valritix.mbcphone.dialogs.bottomsheet.PreviewBottomFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseDocument;
import com.valritix.mbcphone.widget.forms.IDocumentFormController;

import app.account.PaymentFormatUtils;
import app.request.BaseRequestTask;
import app.util.DialogUtils;

import app.callbacks.ControllerProvider;

public class DocumentLoadTask extends AsyncTaskBase {

	private BaseDocument document;

	public DocumentLoadTask(BaseRequestTask host, int action, int priority) {
		super(host, action, priority);
	}

	@Override
	public void run() {
		try {
			IDocumentFormController controller = null;
			if (activity instanceof ControllerProvider) {
				controller = ((ControllerProvider)activity).getController();
			} else if (presenter instanceof PreviewBottomFragment) {
				controller = (IDocumentFormController)((PreviewBottomFragment)presenter).getPreview();
			}
			switch (action) {
				case 1:
				case 2:
					// Passes the document set by setDocument, or null if it was never set.
					controller.onLoadDocumentDone(document);
					break;
				case 3:
				case 4:
					// A repeat payment fails without a toast. Otherwise action 3 uses the document
					// title and action 4 uses the template title.
					if (!"REPEAT_PAYMENT".equals(host.getParams().getString("ActionID"))) {
						int messageId = (action == 3) ?
										R.string.document_load_error :
										R.string.template_load_error;
						String title = activity.getString(messageId);
						DialogUtils.showToast(activity, PaymentFormatUtils.formatErrorsWithTitle(host.getErrors(), title));
					}
					controller.onLoadDocumentFailed(null);
					break;
			}
		} catch (Exception ignored) {
		} finally {
			finish();
		}
	}

	public void setDocument(BaseDocument document) {
		this.document = document;
	}
}
