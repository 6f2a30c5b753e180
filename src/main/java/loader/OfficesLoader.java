package loader;

import app.client.DocumentManager;

import com.valritix.mbcphone.screen.model.BaseDocument;
import com.valritix.mbcphone.screen.model.common.DocumentError;
import com.valritix.mbcphone.screen.model.docs.DocumentUtils;
import com.valritix.mbcphone.screen.model.docs.bank.Office;
import com.valritix.mbcphone.screen.model.docs.bank.OfficeRequest;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Asks the bank for its offices (dictionary "department") and hands the list to the callback.
 */
public class OfficesLoader {

    public OfficesCallback callback;

    private final DocumentManager documents = new DocumentManager();

    /**
     * isPublic picks the office list for documents (the department to choose) instead of the one
     * for the map.
     */
    public void load(boolean isPublic) {
        documents.sendDocument(new OfficeRequest(isPublic), new Answer(OfficesResponse.class) {
            @Override
            public void onError(DocumentError error) {
                callback.onError(error);
            }

            @Override
            public void onSuccess(BaseDocument doc) {
                callback.onLoaded(((OfficesResponse) doc).offices);
            }
        });
    }

    /**
     * Reads the bank's answer as the given document; an answer that is not one goes to onError.
     */
    abstract static class Answer implements DocumentManager.DocumentCallback {
        private final Class<? extends BaseDocument> type;

        Answer(Class<? extends BaseDocument> type) {
            this.type = type;
        }

        @Override
        public BaseDocument parseDocument(String response) {
            try {
                return DocumentUtils.stringToXml(response, type);
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * The answer: one "d" element an office.
     */
    @Root(name = "A", strict = false)
    static class OfficesResponse extends BaseDocument {
        @ElementList(entry = "d", inline = true, required = false)
        List<Office> offices = new ArrayList<>();
    }
}
