package app.xml;

import app.account.ValueParser;

import org.xml.sax.Attributes;

/**
 * Обработчик ответа на запрос о признаке
 * <F v="0|1" m="текст"/>
 */
public class ConfirmFlagHandler extends BaseResponseHandler {
    /**
     * Nothing resets this to false, so once one <F> confirms it stays true.
     */
    private boolean confirmed = false;
    private String label;

    public String getLabel() {
        return label;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Старт тега.
     *
     * @param uri        namespace тега
     * @param localName  локальное имя тега
     * @param qName      полное имя тега
     * @param attributes список атрибутов
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        super.startElement(uri, localName, qName, attributes);
        // Only an <F> whose v parses to 1 sets the flag and reads the label from m. A v of 0, a
        // missing v, or an unparsable v (fallback -1) leaves both fields unchanged.
        if (localName.equalsIgnoreCase("F")) {
            if (attributes.getIndex("v") != -1) {
                if (ValueParser.parseLocaleInt(attributes.getValue("v"), -1) == 1) {
                    confirmed = true;
                    label = attributes.getValue("m");
                }
            }
        }
    }
}
