/*
 * Calls onSaveDictionaryDataDone for 1040 and onSaveDictionaryDataFailed for 1035, both with the
 * request's own params, and then calls finish.
 */
package app.async;

import android.text.TextUtils;

import app.account.PaymentFormatUtils;
import app.request.BaseRequestTask;

import app.callbacks.DictionaryHost;

/**
 * Передаёт результат сохранения записи справочника активности. При неудаче в параметры
 * добавляется текст ошибки.
 */
public class SaveDictionaryTask extends AsyncTaskBase {

  private String text;

  public SaveDictionaryTask(BaseRequestTask task, int action, int priority) {
    super(task, action, priority);
  }

  @Override
  public void run() {
    try {
      // This local name hides the request field, so the request is reached as this.host.
      DictionaryHost host = (DictionaryHost)activity;
      switch (action) {
        case 1040:
          host.getDictionaryModifier().onSaveDictionaryDataDone(this.host.getParams());
          break;
        case 1035:
          // Text from setText takes precedence; when it is null or empty, the joined error
          // messages are used.
          if (TextUtils.isEmpty(text)) {
            text = PaymentFormatUtils.joinErrorMessages(this.host.getErrors());
          }
          // Stored in the request's own params, which the callback then receives.
          this.host.getParams().putString("Text", text);
          host.getDictionaryModifier().onSaveDictionaryDataFailed(this.host.getParams());
          break;
      }
    } catch (Exception ignored) {
    } finally {
      finish();
    }
  }

  public void setText(String text) {
    this.text = text;
  }
}
