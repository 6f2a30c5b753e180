/*
 * Converts documents to and from XML text using Simple's Persister with an AnnotationStrategy, so
 * @Convert converters such as DocumentCurrencyConverter run. A Matcher routes every enum type to
 * EnumTransform, and each call builds a fresh serializer. Exceptions leave through rethrow with
 * their original type, which is why documentToString can declare none. handleError first tries to
 * parse the text as a DocumentError and, on any failure, builds one from the server error text
 * instead.
 */
package com.valritix.mbcphone.screen.model.docs;

import app.account.PaymentFormatUtils;

import com.valritix.mbcphone.screen.model.BaseDocument;
import com.valritix.mbcphone.screen.model.common.DocumentError;
import com.valritix.mbcphone.screen.model.common.converters.EnumTransform;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.convert.ConvertException;
import org.simpleframework.xml.core.PersistenceException;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.Strategy;
import org.simpleframework.xml.stream.NodeException;
import org.simpleframework.xml.transform.Matcher;
import org.simpleframework.xml.transform.Transform;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public class DocumentUtils {

    /**
     * Writes doc into a StringWriter and returns its text; the return value is captured before
     * try-with-resources closes the writer. Failures from write propagate as their original
     * exception type, even though none is declared.
     */
    public static String documentToString(BaseDocument doc) {
        try (Writer out = new StringWriter()) {
            Strategy strategy = new AnnotationStrategy();
            Serializer serializer = new Persister(strategy, new Matcher() {
                @Override
                public Transform match(Class value) throws Exception {
                    // Returning null for non-enum types leaves their conversion to Simple's
                    // built-in transforms.
                    if (value.isEnum()) {
                        return new EnumTransform(value);
                    } else {
                        return null;
                    }
                }
            });
            serializer.write(doc, out);

            out.flush();
            return out.toString();
        } catch (Exception e) {
            // rethrow never returns normally, so this throw is never reached; it only satisfies
            // Java's rule that the catch block must end by returning or throwing.
            throw rethrow(e);
        }
    }

    /**
     * Parses documentText into a new responseClass instance. Roots marked strict=false let unknown
     * elements pass, while a missing required attribute makes read throw, and that exception
     * surfaces with its original type.
     */
    public static <T> T stringToXml(String documentText, Class<T> responseClass) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, ParseException, ParserConfigurationException, XMLStreamException, ConvertException, PersistenceException, NodeException, SAXException, XmlPullParserException {
        Strategy strategy = new AnnotationStrategy();
        Serializer serializer = new Persister(strategy, new Matcher() {
            @Override
            public Transform match(Class value) throws Exception {
                if (value.isEnum()) {
                    return new EnumTransform(value);
                } else {
                    return null;
                }
            }
        });
        try {
            return serializer.read(responseClass,  documentText);
        } catch (Exception e) {
            throw rethrow(e);
        }
    }

    /**
     * Обработать ошибку сервера
     * @param documentText текст документа с ошибкой с сервере
     * @return подготовленные данные об ошибке сервера
     */
    public static DocumentError handleError(String documentText) {
        try {
            // Any failure, such as text that is not XML or lacks the attributes DocumentError
            // requires, falls back to the constructor fed with the extracted server error text.
            return stringToXml(documentText, DocumentError.class);
        } catch (Exception e) {
            return new DocumentError(PaymentFormatUtils.getServerErrorText(documentText));
        }
    }

    /**
     * Пробрасывает исключение дальше без объявления его в сигнатуре
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original exception, checked or not, is
        // thrown as-is without being wrapped or declared.
        throw (T) thrown;
    }
}
