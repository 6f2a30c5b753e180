/*
 * Delivers a bank lookup by BIC to the payment edit form, which is reached through the activity's
 * controller, and then always calls finish. The request params are copied into a fresh Bundle. On
 * action 2020 the dictionary entry is added under "DictionaryItemData". On 2035 a not-found toast
 * is shown and the same callback gets only the params.
 */
package app.async;

import android.os.Bundle;
import android.widget.Toast;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseDictionaryData;
import com.valritix.mbcphone.widget.forms.PaymentEditFormController;

import app.request.BaseRequestTask;

import app.callbacks.ControllerProvider;

public class BankDataTask extends AsyncTaskBase {

  private Object data;

  public BankDataTask(BaseRequestTask task, int action, int priority) {
    super(task, action, priority);
  }

  @Override
  public void setResult(Object result) {
    data = result;
  }

  @Override
  public void run() {
    try {
      ControllerProvider controller = (ControllerProvider)activity;
      Bundle bundle = new Bundle();
      bundle.putAll(host.getParams());
      switch (action) {
        case 2020:
          bundle.putParcelable("DictionaryItemData", ((BaseDictionaryData)data).toContentValues());
          ((PaymentEditFormController)controller.getController()).onRequestBankRuDataByBICDone(bundle);
          break;
        case 2035:
          Toast.makeText(activity, activity.getString(R.string.bic_not_found_in_dictionary), Toast.LENGTH_SHORT).show();
          ((PaymentEditFormController)controller.getController()).onRequestBankRuDataByBICDone(bundle);
          break;
      }
    } catch (Exception ignored) {
    } finally {
      finish();
    }
  }
}
