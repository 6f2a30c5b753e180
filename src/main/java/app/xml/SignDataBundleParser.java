package app.xml;

import android.os.Bundle;
import android.text.TextUtils;

import org.xml.sax.Attributes;

/**
 * Разбор данных для подписи нескольких документов в Bundle по идентификатору документа
 */
public class SignDataBundleParser extends SignedDataParser {

    /**
     * Holds the decoded data of each d, keyed by its id attribute. A repeated id replaces the
     * earlier entry.
     */
    private final Bundle bundle = new Bundle();

    /** ИД документа */
    private String documentId;

    /** Data returned by the superclass at the end of the previous d */
    private byte[] lastData;

    /**
     * Конструктор
     * @param pMode Режим обработки
     */
    public SignDataBundleParser(int pMode) {
        super(pMode);
    }

    @Override
    public void endElement(String uri, String localName, String name) {
        super.endElement(uri, localName, name);
        // By this point the superclass has already decoded the text. A d without an id, or with an
        // empty id, is not stored.
        if (localName.equals("d")) {
            byte[] data = super.getData();
            // The same array as at the previous d means this d had no text of its own.
            boolean stale = data != null && data == lastData;
            lastData = data;
            if (!TextUtils.isEmpty(documentId)) {
                bundle.putByteArray(documentId, stale ? new byte[0] : data);
                documentId = null;
            }
        }
    }

    @Override
    public byte[] getData() {
        // Data is available only through getBundle.
        throw new UnsupportedOperationException("Use getSignDataBundle instead");
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) {
        super.startElement(uri, localName, name, attributes);
        if(localName.equals("d")) {
            documentId = attributes.getValue("id");
        }
    }

    /** Возвращает данные для подписи по идентификаторам документов */
    public Bundle getBundle() {
        return bundle;
    }
}
