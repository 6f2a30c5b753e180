/*
 * Feeds photo payment results to the activity's form controller. Action 1020 delivers the order
 * from setOrder, and 1035 delivers the failure. Action 1050 asks the photo payment form to
 * schedule a check with the id and delay given to their setters. Values that were never set reach
 * the controller as null or 0.
 */
package app.async;

import com.valritix.mbcphone.structures.PaymentOrder;
import com.valritix.mbcphone.widget.forms.PhotoPaymentViewFormController;

import app.account.PaymentFormatUtils;
import app.request.BaseRequestTask;

import app.callbacks.ControllerProvider;

public class PhotoPaymentTask extends AsyncTaskBase {

  private int checkDelay;
  private String checkId;
  private PaymentOrder order;

  public PhotoPaymentTask(BaseRequestTask task, int action, int priority) {
    super(task, action, priority);
  }

  @Override
  public void run() {
    try {
      ControllerProvider controller = (ControllerProvider)activity;
      switch (action) {
        case 1020:
          controller.getController().onLoadDocumentDone(order);
          break;
        case 1035:
          String message = PaymentFormatUtils.joinErrorMessages(host.getErrors());
          // Writes into the request's own params, which the controller then receives.
          host.getParams().putString("Text", message);
          controller.getController().onLoadDocumentFailed(host.getParams());
          break;
        case 1050:
          ((PhotoPaymentViewFormController)controller.getController()).scheduleCheckRequest(checkId, checkDelay);
          break;
      }
    } catch (Exception ignored) {
    } finally {
      finish();
    }
  }

  public void setCheckId(String checkId) {
    this.checkId = checkId;
  }

  public void setCheckDelay(int checkDelay) {
    this.checkDelay = checkDelay;
  }

  public void setOrder(PaymentOrder order) {
    this.order = order;
  }
}
