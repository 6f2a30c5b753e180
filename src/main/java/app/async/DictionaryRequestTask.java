/*
 * Routes dictionary request results to the presenter stored in the tag of the view found by
 * attach. The constructor can replace the lookup tag, and run picks a callback by action code.
 * Plain success and failure codes go to the generic saver callbacks. The bank, loaded/failed and
 * statement-distribution codes need the saver to be a more specific type. A saver of the wrong
 * type throws ClassCastException, which is swallowed. Finish runs on every path, including the
 * early returns.
 */
package app.async;

import android.os.Bundle;
import android.text.TextUtils;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseDictionaryData;

import app.account.PaymentFormatUtils;
import app.request.BaseRequestTask;
import app.ui.BankDetailsPresenter;
import app.ui.StatementDistributionsFragment;

import app.contract.Callback;
import callbacks.DictionaryDataSaver;

/**
 * Задача-обертка, передающая результаты запросов справочников соответствующим представлениям.
 */
public class DictionaryRequestTask extends AsyncTaskBase {

  public DictionaryRequestTask(BaseRequestTask task, int action, int priority) {
    super(task, action, priority);
    // Must run before attach, which searches the fragment's views using viewTag. A non-empty
    // "WORKER_LAYOUT_TAG" replaces the request ID as that tag.
    String layoutTag = task.getParams().getString("WORKER_LAYOUT_TAG");
    if (!TextUtils.isEmpty(layoutTag)) {
      viewTag = layoutTag;
    }
  }

  @Override
  public void run() {
    try {
      if (view == null) {
        return;
      }
      DictionaryDataSaver saver = (DictionaryDataSaver)view.getTag(R.id.PresenterObjectTag);
      if (saver == null) {
        return;
      }
      Bundle extras;
      switch (action) {
        case 1020:
        case 1040:
          extras = new Bundle(host.getParams());
          saver.onRequestDone(extras, result);
          break;
        case 1035:
        case 1045:
          String title = PaymentFormatUtils.joinErrorMessages(host.getErrors());
          String text = PaymentFormatUtils.joinErrorDescriptions(host.getErrors());
          extras = new Bundle(host.getParams());
          // Only 1045 is marked fatal: 1035 gives false and 1045 gives true.
          extras.putBoolean("IS_FATAL_ERROR", action == 1045);
          saver.onRequestFailed(extras, title, text);
          break;
        case 2020:
          if (saver instanceof BankDetailsPresenter) {
            ((BankDetailsPresenter)saver).loadBankData((BaseDictionaryData) result);
          } else {
            extras = new Bundle(host.getParams());
            saver.onRequestDone(extras, result);
          }
          break;
        case 2035:
          // The joined error messages are passed as the BIC argument.
          String bic = PaymentFormatUtils.joinErrorMessages(host.getErrors());
          if (saver instanceof BankDetailsPresenter) {
            ((BankDetailsPresenter)saver).loadBankDataByBic(bic);
          } else {
            extras = new Bundle(host.getParams());
            saver.onRequestDone(extras, result);
          }
          break;
        case 2040:
        case 2060:
          ((Callback) saver).onDataLoaded(host.getParams());
          break;
        case 2045:
        case 2065:
          ((Callback) saver).onLoadFailed(PaymentFormatUtils.joinErrorMessages(host.getErrors()));
          break;
        case 2050:
          ((StatementDistributionsFragment) saver).onDataReceived(host.getParams());
          break;
        case 2055:
          ((StatementDistributionsFragment) saver).onError(PaymentFormatUtils.joinErrorMessages(host.getErrors()));
          break;
      }
    } catch (Exception ignored) {
    } finally {
      finish();
    }
  }

}
