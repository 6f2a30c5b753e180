/*
 * Reports counterpart data to the controller of the attached fragment. Action 1040 passes the
 * nested "DATA" bundle, and 1035 shows the joined errors as a toast and passes null. Any cast or
 * call failure is swallowed, and finish still runs.
 */
package app.async;

import android.os.Bundle;

import app.account.PaymentFormatUtils;
import app.request.BaseRequestTask;
import app.util.DialogUtils;

import app.callbacks.CounterpartPresenter;

/**
 *  Класс задачи, передающей результат запроса данных контрагента.
 */
public class CounterpartDataTask extends AsyncTaskBase {

  public CounterpartDataTask(BaseRequestTask task, int action, int priority) {
    super(task, action, priority);
  }

  @Override
  public void run() {
    try {
      CounterpartPresenter presenter = (CounterpartPresenter)fragment;
      switch (action) {
        case 1040:
          // This is null when the params carry no "DATA" entry.
          Bundle data = host.getParams().getBundle("DATA");
          presenter.getCounterpartController().onCounterpartDataRequestDone(data);
          break;
        case 1035:
          DialogUtils.showToast(activity, PaymentFormatUtils.joinErrorMessages(host.getErrors()));
          presenter.getCounterpartController().onCounterpartDataRequestDone(null);
          break;
      }
    } catch (Exception ignored) {
    } finally {
      finish();
    }
  }
}
