/*
 * Reads data to be signed from a SAX response handled by StatusElementHandler. Text inside a d
 * element is gathered through characters and Base64-decoded when the next end tag arrives. A p
 * element supplies the id, description, count, type, format, time range and uuid. In mode 1, an S
 * element also sets the id. The fields keep the last values seen and are read through the getters
 * after parsing.
 */
package app.xml;

import android.util.Base64;

import app.account.ValueParser;

import org.xml.sax.Attributes;

/**
 * Разбор данных для подписи (элемент d, Base64) и их параметров (элемент p).
 */
public class SignedDataParser extends StatusElementHandler {

    /**
     * Starts as an empty string and is replaced by a p element or, in mode 1, by an S element.
     */
    private String id;
    private int count;
    /**
     * Allocated at each d start and dropped after decoding. It is used only while collecting is
     * true.
     */
    private StringBuilder buffer;
    private byte[] data;
    private boolean collecting;
    private String type;
    private String format;
    private String description;
    private long startTime;
    private long endTime;
    private String uuid;

    /** Конструктор с режимом обработки */
    public SignedDataParser(int pMode) {
        super(pMode);
        // mode is an inherited field that startElement checks for S elements.
        this.mode = pMode;
        id = "";
    }

    @Override public void characters(char[] buf, int offset, int len) {
        super.characters(buf, offset, len);
        // SAX may split the text into several characters calls, so the chunks are appended.
        if (collecting) {
            buffer.append(buf, offset, len);
        }
    }

    @Override
    public void endElement(String uri, String localName, String name) {
        super.endElement(uri, localName, name);
        // Collection ends at whichever end tag follows the d start. Empty text leaves data holding
        // the bytes from an earlier d.
        if(collecting) {
            String txt = buffer.toString();
            if(!txt.equals("")) {
                // Base64 DEFAULT flags are used.
                data = Base64.decode(txt.getBytes(), Base64.DEFAULT);
            }
            collecting = false;
            buffer = null;
        }
    }

    /** Возвращает описание */
    public String getDescription() {
        return description;
    }
    
    /** Возвращает тип */
    public String getType() {
        return type;
    }

    /** Возвращает формат */
    public String getFormat() {
        return format;
    }

    /** Возвращает данные */
    public byte[] getData() {
        return data;
    }

    /** Возвращает счетчик */
    public int getCount() {
        return count;
    }

    /** Возвращает элемент идентификатора */
    public String getId() {
        return id;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * @see DefaultHandler#startElement(String, String, String, Attributes)
     * @param uri Пространство имен
     * @param localName Название элемента
     * @param name Полное испольуемое имя
     * @param attributes Список атрибутов
     */
    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) {
        super.startElement(uri, localName, name, attributes);
        // Exceptions during attribute reading are caught and discarded.
        try {
            if(localName.equalsIgnoreCase("S")) {
                if(mode == 1) {
                    // In mode 1, v is preferred whenever it is present, even if it is empty, and c
                    // is used only when v is absent.
                    id = (attributes.getIndex("v") != -1 ? attributes.getValue("v") : attributes.getValue("c"));
                }
            } else if(localName.equals("d")) {
                buffer  = new StringBuilder();
                collecting = true;
            } else if(localName.equals("p")) {
                id = attributes.getValue("a");
                description = attributes.getValue("b");
                ValueParser.parseLocaleInt(attributes.getValue("c"), 0).intValue();
                // The count falls back to 1, and both times fall back to 0.
                count = ValueParser.parseLocaleInt(attributes.getValue("h"), 1);
                type = attributes.getValue("i");
                format = attributes.getValue("j");
                startTime =  ValueParser.parseLocaleLong(attributes.getValue("k"), 0L);
                endTime = ValueParser.parseLocaleLong(attributes.getValue("l"), 0L);
                uuid = attributes.getValue("u");
            }
        } catch (Exception e) {
        }
    }
}
