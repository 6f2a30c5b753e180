package app.xml;

import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.ControlQuestions;

import org.xml.sax.Attributes;

/**
 * Обработчик ответа на запрос контрольных вопросов.
 * <p/>
 * Каждый тег <r q="..."/> даёт один вопрос.
 */
public class ControlQuestionsHandler extends BaseParser {

    public ControlQuestionsHandler(ClientProfile lookup) {
        super(lookup);
    }

    /**
     * Обработка нового тега.
     *
     * @param namespaceURI namespace
     * @param localName    локальное имя тега
     * @param qName        qualified тэг
     * @param atts         список атрибутов
     */
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
        super.startElement(namespaceURI, localName, qName, atts);
        // Any exception while building a question is swallowed, so that <r> is skipped and parsing
        // goes on.
        try {
            if (localName.equalsIgnoreCase("r")) {
                ControlQuestions control = new ControlQuestions();
                // Attribute names are compared lowercased and only q is read. An <r> without q
                // still adds a question with none set.
                for (int i = 0; i < atts.getLength(); i++) {
                    switch (atts.getLocalName(i).toLowerCase()) {
                        case "q":
                            control.setQuestion(atts.getValue(i));
                            break;
                    }
                }
                addItem(control);
            }
        } catch (Exception e) {
        }
    }
}
