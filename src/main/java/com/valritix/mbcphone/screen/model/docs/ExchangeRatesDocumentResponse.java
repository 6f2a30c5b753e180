/*
 * Root "A" of an exchange rates reply. It carries a "v" version attribute, an optional "g" chart
 * element and any number of inline currency elements. Each currency element is read through
 * DocumentCurrencyConverter when the serializer uses an AnnotationStrategy.
 */
package com.valritix.mbcphone.screen.model.docs;

import com.valritix.mbcphone.screen.model.BaseDocument;
import com.valritix.mbcphone.screen.model.common.DocumentCurrency;
import com.valritix.mbcphone.screen.model.common.DocumentCurrencyChart;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Документ курсов валют пришедших с сервера
 * Актуально на версию 3.0
 */
@Root(name = "A", strict = false)
@SuppressWarnings("unused")
public class ExchangeRatesDocumentResponse extends BaseDocument implements Serializable {
    /**
     * This field hides BaseDocument.version, and it is the one bound to XML.
     */
    @Attribute(name = "v")  //apiVersion
    public String version = "3.0";
    @Element(required = false,name = "g")
    public DocumentCurrencyChart chartData;
    @ElementList(inline = true, required = false)
    public List<DocumentCurrency> items = new ArrayList<>();
}
