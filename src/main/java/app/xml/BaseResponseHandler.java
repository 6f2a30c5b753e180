package app.xml;

import com.valritix.mbcphone.structures.Errors;
import com.valritix.mbcphone.structures.VersionsInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Базовый обработчик XML-ответа сервера.
 */

public class BaseResponseHandler extends DefaultHandler {

    /**
     * Holds the text of the current element only. startElement replaces it on every opening tag,
     * so subclasses read it in endElement before the next tag starts.
     */
    protected StringBuilder textBuffer = new StringBuilder();
    /**
     * Версия.
     */
    protected String version = "";
    /**
     * VERSIONS INFO.
     */
    protected VersionsInfo versionsInfo = new VersionsInfo(version);
    /**
     * ПРИЗНАК ТОГО ЧТО ЭТО КОРНЕВОЙ А ТЭГ.
     */
    protected Boolean rootSeen = null;
    protected Properties requestProps; // свойства запроса
    protected String requestContext;
    private List<Errors> errors = new ArrayList<Errors>();
    private Errors currentError;

    /**
     * Event handler return text.
     *
     * @param ch     array char
     * @param start  start index
     * @param length длина
     */

    @Override public void characters(char[] ch, int start, int length) {
        textBuffer.append(ch, start, length);
    }

    /**
     * Событие окончание элемента.
     *
     * @param namespaceURI namespace
     * @param localName    локальное имя тега
     * @param qName        qualified тэг
     */

    @Override
    public void endElement(String namespaceURI, String localName, String qName) {
        // The text of a closing <e> goes to the error opened by that <e> if it was kept, and
        // empty text is ignored.
        if (localName.equals("e")) { //локальное имя элемента
            if (!textBuffer.toString().equals("")) {
                if (currentError != null) {
                    currentError.setMessage(textBuffer.toString());
                }
            }
        } else if (localName.equalsIgnoreCase("errmsg")) {
            if (!textBuffer.toString().equals("")) {
                errors.add(new Errors(0, "L101", textBuffer.toString()));
            }
        }
    }

    /***
     * VERSIONS INFO
     *
     * @return VersionsInfo
     */
    public VersionsInfo getVersionsInfo() {
        return versionsInfo;
    }

    /**
     * Список ошибок.
     */
    public List<Errors> getErrors() {
        // Returns the live list, not a copy.
        return errors;
    }

    /**
     * Есть ли ошибки.
     *
     * @return true - есть ошибки
     */
    public boolean hasErrors() {
        // An error counts only if its number is nonzero or its prefix is non-empty.
        for (Errors err : errors) {
            if (err.getNumber() != 0 || err.getPrefix().length() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Сохранение запроса, для которого производится разбор ответа.
     *
     * @param request - свойства запроса
     */
    public void loadRequest(Properties request) {
        // Stores a copy, so later changes to the caller's Properties do not reach this handler. A
        // null request throws.
        requestProps = (Properties)request.clone();
        String typeName = requestProps.getProperty("RequestType");
        String reqName = requestProps.getProperty("RequestName");
        requestContext = requestProps.getProperty("RequestContext");
    }

    /**
     * Событие начало элемента.
     *
     * @param namespaceURI namespace
     * @param localName    локальное имя тега
     * @param qName        qualified тэг
     * @param atts         список атрибутов
     */

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
        // Only the first element of the document is checked. After it rootSeen is never null
        // again, so the version is read only when the root itself is A. A missing v becomes "1.0".
        if (rootSeen == null && localName.equalsIgnoreCase("A")) { // событие первого вхождения
            rootSeen = true;
            // Считывание версии входных данных с корневого тега <А v="n">
            version = atts.getValue("v"); //получить значение атрибута v
            if (version == null) {
                version = "1.0";
            }

            versionsInfo.setVersion(version);
        } else {
            rootSeen = false;
        }
        //localName : имя тэга
        textBuffer = new StringBuilder();
        if (localName.equals("e")) { // ошибка
            Errors err = new Errors();
            currentError = null;
            Integer ival = 0;
            String name;
            String val;

            int len = atts.getLength();
            for (int idx = 0; idx < len; idx++) {
                name = atts.getLocalName(idx);
                val = atts.getValue(idx);
                if (name.equalsIgnoreCase("L")) {
                    try {
                        // On bad L text the previous value, initially 0, is kept.
                        ival = Integer.parseInt(val);
                    } catch (NumberFormatException e) {
                    }
                    err.setLevel(ival);
                } else if (name.equalsIgnoreCase("N")) {
                    err.setCode(val);
                }
            }
            // Only errors with a positive number, or with prefix CR, CB or P in any case, are
            // kept. Others are dropped together with their text.
            if ((err.getNumber() > 0)
                    || (err.getPrefix().equalsIgnoreCase("CR"))
                    || (err.getPrefix().equalsIgnoreCase("CB"))
                    || (err.getPrefix().equalsIgnoreCase("P"))) {
                // The message starts empty, and endElement fills it from the element text.
                err.setMessage("");
                errors.add(err);
                currentError = err;
            }
        }
    }
}
