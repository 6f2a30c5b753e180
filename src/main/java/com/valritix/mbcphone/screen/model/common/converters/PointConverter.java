/*
 * Base converter that fills a caller-supplied Point subclass from XML attributes and nested "s"
 * service elements. Subclasses implement Converter and pass their own instance to read(node,
 * result). Absent attributes become null rather than making parsing fail.
 */
package com.valritix.mbcphone.screen.model.common.converters;

import android.text.TextUtils;

import app.account.ValueParser;

import com.valritix.mbcphone.screen.model.docs.bank.Point;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;

/**
 * Базовый конвертер данных xml в Point для получения точек со всей иформацией
 */
public abstract class PointConverter<T extends Point> implements Converter<T> {

    /**
     * Reads attributes a, w, t, g, o and b, then each child "s" in document order, appending one
     * Service per child. This relies on result.services already being a list, and it returns the
     * same object it was given.
     */
    protected T read(InputNode node, T result)
            throws Exception {

        result.address = getStringOrNull(node.getAttribute("a"));
        result.workingTime = getStringOrNull(node.getAttribute("w"));
        result.lat = getDoubleOrNull(node.getAttribute("t")); // Широта
        result.lon = getDoubleOrNull(node.getAttribute("g")); // Долгота
        result.internationalName = getStringOrNull(node.getAttribute("o"));

        result.id = getStringOrNull(node.getAttribute("b"));
        //services
        InputNode nodeTmp = node.getNext("s");
        // getNext("s") yields the next child named "s", or null once none remain, which ends the
        // loop.
        while (nodeTmp != null) {
            Point.Service service = new Point.Service();
            service.id = getStringOrNull(nodeTmp.getAttribute("i"));
            service.name = getStringOrNull(nodeTmp.getAttribute("j"));
            service.internationalName = getStringOrNull(nodeTmp.getAttribute("k"));
            result.services.add(service);
            nodeTmp = node.getNext("s");
        }
        return result;
    }

    protected Double getDoubleOrNull(InputNode node)
            throws Exception {
        // A missing attribute or empty text returns null here, so "" never reaches ValueParser;
        // otherwise the text is passed to ValueParser.asDouble with null as the second argument.
        if (node == null || TextUtils.isEmpty(node.getValue())) return null;
        return ValueParser.asDouble(node.getValue(), null);
    }

    protected String getStringOrNull(InputNode node)
            throws Exception {
        // Unlike getDoubleOrNull, an empty value is passed on to ValueParser.asString rather than
        // being turned into null.
        if (node != null && node.getValue() != null) {
            return ValueParser.asString(node.getValue(), null);
        }
        return null;
    }
}
