package app.xml;

import org.xml.sax.Attributes;

/**
 * Разбор ответа с элементом r (атрибуты n, k, j).
 */
public class ResultParser extends BaseResponseHandler {

    private String name;
    private String key;
    private String code;

    /** Возвращает значение атрибута "j" */
    public String getCode() {
        return code;
    }

    /** Возвращает значение атрибута "k" */
    public String getKey() {
        return key;
    }

    /** Возвращает значение атрибута "n" */
    public String getName() {
        return name;
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) {
        super.startElement(uri, localName, name, attributes);
        // Each r overwrites all three values, so only the last r counts. An absent attribute sets
        // its field to null.
        if(localName.equalsIgnoreCase("r")) {
            this.name = attributes.getValue("n");
            this.key = attributes.getValue("k");
            this.code = attributes.getValue("j");
        }
    }
}
