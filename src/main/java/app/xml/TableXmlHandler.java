/*
 * Rebuilds a TableRecord from XML. A "table" element creates the record, the text of "columns"
 * becomes its name, and each "row" adds a fresh ContentValues to it. Each "field" in a row stores
 * its text under its name, converted according to its type attribute. Text is buffered only from
 * the start to the end of a columns or field element. startDocument clears all state, so one
 * handler can parse several documents in turn.
 */
package app.xml;

import android.content.ContentValues;

import com.valritix.mbcphone.structures.TableRecord;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import app.account.ValueParser;

public class TableXmlHandler extends DefaultHandler {

    private TableRecord table;
    private StringBuilder buffer;
    private ContentValues values;
    private String fieldName;
    private String fieldType;

    public TableRecord getTable() {
        return table;
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // The buffer is null outside columns and field, so text anywhere else is dropped.
        if(buffer != null) {
            buffer.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if(localName.equalsIgnoreCase("columns")){
            table.setName(buffer.toString());
        }else if(localName.equalsIgnoreCase("field")) {
            // INT, LONG, REAL and NUMERIC fall back to 0 when the text cannot be parsed, and
            // NUMERIC is stored as a long; any other type stores nothing.
            if(fieldType.equals("INT")) {
                values.put(fieldName, ValueParser.parseLocaleInt(buffer.toString(), 0));
            }else  if(fieldType.equals("LONG")) {
                values.put(fieldName, ValueParser.parseLocaleLong(buffer.toString(), 0L));
            }else if(fieldType.equals("REAL")) {
                values.put(fieldName, ValueParser.parseLocaleDouble(buffer.toString(), 0D));
            }else if(fieldType.equals("TEXT")) {
                values.put(fieldName, buffer.toString());
            }else if(fieldType.equals("NUMERIC")) {
                values.put(fieldName, ValueParser.parseLocaleLong(buffer.toString(), 0L));
            }
        }else {
            // Other closing tags return early so that they do not clear a buffer still in use.
            return;
        }
        // Clearing the buffer stops whitespace between elements from being appended to the
        // finished field.
        buffer = null;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        table = null;
        buffer = null;
        values = null;
        fieldName = null;
        fieldType = null;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if(localName.equalsIgnoreCase("table")){
            table = new TableRecord(attributes.getValue("name"));
        }else if(localName.equalsIgnoreCase("columns")){
            buffer=  new StringBuilder();
        }else if(localName.equalsIgnoreCase("row")){
            values = new ContentValues();
            // The row joins the table before its fields are read, and later puts fill that same
            // object. This needs a table element to have started first.
            table.addRow(values);
        }else if(localName.equalsIgnoreCase("field")) {
            buffer = new StringBuilder();
            fieldName = attributes.getValue("name");
            fieldType = attributes.getValue("type");
        }
    }
}
