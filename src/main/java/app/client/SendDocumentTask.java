/*
 * Sends one document to the server as an XML POST and passes the parsed reply to the callback. The
 * constructor pulls in AppContext, CookieStore and the HTTP client from the app component.
 * sendRequest builds the body, swaps in a stored version if one exists, and adds the session
 * header. It then calls the server synchronously and routes the reply to onSuccess or, unless the
 * session has expired, to onError.
 */
package app.client;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.screen.model.BaseDocument;
import com.valritix.mbcphone.screen.model.common.DocumentError;
import com.valritix.mbcphone.screen.model.docs.DocumentUtils;

import java.io.IOException;

import network.ServerUrls;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SendDocumentTask extends BaseDocumentTask {
    private final BaseDocument document;

    /**
     * Package-private so SendDocumentTaskInjector can assign it; it stays null if the
     * constructor's inject call is skipped.
     */
    AppContext appContext;

    CookieStore cookieStore;

    public SendDocumentTask(BaseDocument document, DocumentManager.DocumentCallback documentCallback) {
        super(documentCallback);
        // sendRequest dereferences appContext, cookieStore and httpClient, and this call
        // is what sets them. It must stay in the constructor.
        MBSClient.getAppComponent().injectSendDocumentTask(this);
        this.document = document;
    }

    @Override
    protected void sendRequest() throws IOException {
        // Looks up a stored version for this document's name, context and type; null keeps the
        // version already in the document.
        String version = appContext.getDocumentVersion(
            document.name, document.context, document.documentType);

        if (version != null) {
            document.version = version;
        }

        // A known version replaces the one in the root element's v attribute
        String body = String.format(
            "<?xml version=\"1.0\" encoding=\"utf-8\"?>%s",
            version != null ?
                DocumentUtils.documentToString(document).replaceFirst(
                    "(<R[^>]*v=\")[0-9]{1,3}\\.[0-9]{1,3}(\"[^>]*>)",
                    String.format("$1%s$2", version)) :
                DocumentUtils.documentToString(document));

        // The header name comes from cookieStore; when it is null, no session header is added at
        // all.
        String SIDKey = cookieStore.getSidHeaderName();

        Request.Builder builder = new Request.Builder()
            .addHeader("content-type", "text/xml")
            .addHeader("charset", "utf-8")
            .addHeader("accept-encoding", "gzip, deflate")
            .addHeader("accept-language", "ru")
            .addHeader("accept", "*/*")
            .addHeader("AppVersionName", "4.1.1.17")
            .addHeader("DeviceOSType", "Android")
            .url(ServerUrls.getUrl(cookieStore))
            .post(RequestBody.create(MediaType.parse("text/xml"), body));

        if (SIDKey != null) {
            // With no session id the header is still sent, with an empty value; otherwise the
            // value is SID= followed by the id.
            builder.addHeader(SIDKey, appContext.getSessionId() == null ? "" : "SID=" + appContext.getSessionId());
        }

        Request request = builder.build();
        // execute runs synchronously on the calling thread; an IOException from the call or from
        // reading the body propagates out of sendRequest.
        Response response = httpClient.newCall(request).execute();
        // The whole body is read into memory and decoded with the platform default charset.
        String result = new String(response.body().bytes());

        // With a null callback the reply is read and then dropped.
        if (callback != null) {
            BaseDocument baseDocument = callback.parseDocument(result);
            if (baseDocument != null) {
                callback.onSuccess(baseDocument);
            } else {
                // A null result from parseDocument is taken to mean an error reply, which is
                // parsed into a DocumentError.
                DocumentError documentError = DocumentUtils.handleError(result);

                // onError fires only when checkSessionExpired returns false.
                if (!MBSClient.getInstance().getCryptoManager().checkSessionExpired(documentError)) {
                    callback.onError(documentError);
                }
            }
        }
    }
}
