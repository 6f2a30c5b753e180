package app.client;

import com.valritix.mbcphone.screen.model.common.DocumentError;

import java.io.IOException;

import app.account.PaymentFormatUtils;
import okhttp3.OkHttpClient;

/**
 * Base of the document exchanges of DocumentManager: one request on an executor thread, whose
 * answer goes to the callback. A failed exchange reaches the callback as an error whose text is
 * the exception's message.
 */
public abstract class BaseDocumentTask implements Runnable {

    protected final DocumentManager.DocumentCallback callback;

    /** Set by HttpClientInjector. */
    OkHttpClient httpClient;

    protected BaseDocumentTask(DocumentManager.DocumentCallback callback) {
        this.callback = callback;
    }

    protected abstract void sendRequest() throws IOException;

    @Override
    public void run() {
        try {
            sendRequest();
        } catch (IOException e) {
            if (callback != null) {
                callback.onError(new DocumentError(PaymentFormatUtils.getServerErrorText(e.getMessage())));
            }
        }
    }
}
