/*
 * Builds the exchange rates request: an "R" element whose type comes from DocumentName and whose
 * name and context are empty. It extends BaseDocument rather than BaseAuthDocument, so it carries
 * no "sid" attribute.
 */
package com.valritix.mbcphone.screen.model.docs;

import com.valritix.mbcphone.screen.model.BaseDocument;
import com.valritix.mbcphone.screen.model.DocumentName;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Asks for the bank's exchange rates; the answer is {@link ExchangeRatesDocumentResponse}.
 */
@Root(name = "R", strict = false)
@SuppressWarnings("unused")
public class ExchangeRatesDocumentRequest extends BaseDocument {
    /**
     * Version "3.0", unlike the "1.0" of the other requests here.
     */
    @Attribute(name = "v")
    private String version = "3.0";
    @Attribute(name = "t")
    private String documentType = DocumentName.EXCHANGE_RATES_DOCUMENT;
    @Attribute(name = "n")
    private String name = "";
    @Attribute(name = "c")
    private String context = "";

    public ExchangeRatesDocumentRequest() {
        super.name = name;
        super.documentType = documentType;
        super.context = context;
    }
}
