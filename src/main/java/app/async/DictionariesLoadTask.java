/*
 * Reports dictionary loading to the activity's dictionaries controller through ResultTask, which
 * calls execute and then finish. Success (1020) and failure (1035) both pass a copy of the request
 * params. On failure a toast headed by the load-error string is shown first.
 */
package app.async;

import android.os.Bundle;

import com.valritix.mbcphone.siab.R;

import app.account.PaymentFormatUtils;
import app.request.BaseRequestTask;
import app.util.DialogUtils;

import app.callbacks.DictionariesPresenter;

public class DictionariesLoadTask extends ResultTask {

  public DictionariesLoadTask(BaseRequestTask task, int action, int priority) {
    super(task, action, priority);
  }

  @Override
  public void execute(int action) {
    try {
      DictionariesPresenter presenter = (DictionariesPresenter)activity;
      // Switches on the field, not the argument; ResultTask passes the same value.
      switch (this.action) {
        case 1020:
          presenter.getDictionariesController().onLoadDictionariesDone(new Bundle(host.getParams()));
          break;
        case 1035:
          String message = fragment.getString(R.string.dictionaries_load_error);
          DialogUtils.showToast(activity, PaymentFormatUtils.formatErrorsWithTitle(host.getErrors(), message));
          presenter.getDictionariesController().onLoadDictionariesFailed(new Bundle(host.getParams()));
          break;
      }
    } catch (Exception ignored) {
    } finally {
      finish();
    }
  }
}
