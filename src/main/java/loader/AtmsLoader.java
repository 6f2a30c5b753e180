/*
 * load sends a dictionary request named "atm" through a DocumentManager. It reuses
 * OfficesLoader.Answer to parse the reply into AtmsResponse. The callback then receives the ATM
 * list or the error. The callback is called without a null check, so it must be set before load
 * runs.
 */
package loader;

import app.client.DocumentManager;

import com.valritix.mbcphone.screen.model.BaseDocument;
import com.valritix.mbcphone.screen.model.common.DocumentError;
import com.valritix.mbcphone.screen.model.docs.bank.Atm;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Asks the bank for its ATMs (dictionary "atm") and hands the list to the callback.
 */
public class AtmsLoader {

    public AtmsCallback callback;

    private final DocumentManager documents = new DocumentManager();

    public void load() {
        // Answer supplies the parsing, and this subclass adds only the two outcomes.
        documents.sendDocument(new AtmRequest(), new OfficesLoader.Answer(AtmsResponse.class) {
            @Override
            public void onError(DocumentError error) {
                callback.onError(error);
            }

            @Override
            public void onSuccess(BaseDocument doc) {
                callback.onLoaded(((AtmsResponse) doc).atms);
            }
        });
    }

    /**
     * The request, in the form of OfficeRequest.
     */
    @Root(name = "R", strict = false)
    static class AtmRequest extends BaseDocument {
        /**
         * v, c, n and t are written as attributes of the root R element.
         */
        @Attribute(name = "v")
        String v = "1.0";
        @Attribute(name = "c")
        String c = "";
        @Attribute(name = "n")
        String n = "atm";
        @Attribute(name = "t")
        String t = "dictionary";

        /**
         * Copies the attribute values into BaseDocument's name, documentType and context fields.
         */
        AtmRequest() {
            name = n;
            documentType = t;
            context = c;
        }
    }

    /**
     * The answer: one "d" element an ATM.
     */
    @Root(name = "A", strict = false)
    static class AtmsResponse extends BaseDocument {
        /**
         * The list is inline, one ATM per "d" child. Because it is optional, a reply with no
         * entries keeps this empty list, not null.
         */
        @ElementList(entry = "d", inline = true, required = false)
        List<Atm> atms = new ArrayList<>();
    }
}
