/*
 * Hands a requested document number to the activity's edit form controller. Action 1020 passes the
 * number given to setDocumentNumber. Action 1035 shows a toast headed by the number-load error
 * string and then calls onRequestDocumentNumberFailed. The activity must be a ControllerProvider
 * whose controller is an IDocumentEditFormController; otherwise the exception is swallowed and
 * only finish runs.
 */
package app.async;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.widget.forms.IDocumentEditFormController;

import app.account.PaymentFormatUtils;
import app.request.BaseRequestTask;
import app.util.DialogUtils;

import app.callbacks.ControllerProvider;

public class DocumentNumberTask extends AsyncTaskBase {

  private String documentNumber;

  public DocumentNumberTask(BaseRequestTask task, int action, int priority) {
    super(task, action, priority);
  }

  @Override
  public void run() {
    try {
      ControllerProvider controller = (ControllerProvider)activity;
      switch (action) {
        case 1020:
          ((IDocumentEditFormController)controller.getController()).onRequestDocumentNumberDone(documentNumber);
          break;
        case 1035:
          String title = activity.getString(R.string.document_number_load_error);
          DialogUtils.showToast(activity, PaymentFormatUtils.formatErrorsWithTitle(host.getErrors(), title));
          ((IDocumentEditFormController)controller.getController()).onRequestDocumentNumberFailed();
          break;
      }
    } catch (Exception ignored) {
    } finally {
      finish();
    }
  }

  public void setDocumentNumber(String documentNumber) {
    this.documentNumber = documentNumber;
  }
}
