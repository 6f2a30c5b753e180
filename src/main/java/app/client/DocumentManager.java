package app.client;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.screen.model.BaseDocument;
import com.valritix.mbcphone.screen.model.common.DocumentError;
import com.valritix.mbcphone.screen.model.docs.BaseAuthDocument;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DocumentManager {

    private ExecutorService executor;

    public DocumentManager() {
        // At most five loads or sends run at once, and further tasks wait in the pool's queue.
        executor = Executors.newFixedThreadPool(5);
    }

    public void loadDocument(String url, DocumentCallback callback) {
        executor.execute(new DocumentLoadTask(url, callback));
    }

    public void sendDocument(BaseDocument doc, DocumentCallback callback) {
        // While the auth manager reports locked, auth documents are not sent and the callback is
        // never invoked. The sign-in documents themselves go out before there is a session.
        if (!(doc instanceof BaseAuthDocument && MBSClient.getInstance().getCryptoManager().isLocked(null))) {
            executor.submit(new SendDocumentTask(doc, callback));
        }

    }

    public interface DocumentCallback {

        BaseDocument parseDocument(String response);

        void onError(DocumentError error);

        void onSuccess(BaseDocument savedDoc);

    }

}
