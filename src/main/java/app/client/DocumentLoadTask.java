/*
 * Fetches a document with an HTTP GET and passes the response body to the callback. The callback
 * first parses the text. It then receives either the parsed document or an error built from the
 * raw body.
 */
package app.client;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.screen.model.BaseDocument;
import com.valritix.mbcphone.screen.model.docs.DocumentUtils;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

public class DocumentLoadTask extends BaseDocumentTask {

    private final String url;

    public DocumentLoadTask(String url, DocumentManager.DocumentCallback callback) {
        super(callback);
        // The httpClient used by sendRequest is a field filled by injection, as HttpClientInjector
        // shows, so it has to be set before the task runs.
        MBSClient.getAppComponent().injectDocumentLoadTask(this);
        this.url = url;
    }

    @Override
    protected void sendRequest() throws IOException {

        Request request = new Request.Builder()
                .url(url)
                .addHeader("AppVersionName", "4.1.1.17")
                .addHeader("DeviceOSType", "Android")
                .get().build();

        // execute() blocks until the response arrives, so this runs on the thread that executes
        // the task, such as DocumentManager's pool.
        Response response = httpClient.newCall(request).execute();
        String stringResponse = new String(response.body().bytes());

        // With a null callback, the body is still read but then discarded.
        if (callback != null) {
            BaseDocument doc = callback.parseDocument(stringResponse);
            // A null result from parseDocument counts as failure, and the raw body goes to
            // handleError.
            if (doc != null) {
                callback.onSuccess(doc);
            } else {
                callback.onError(DocumentUtils.handleError(stringResponse));
            }
        }
    }
}
