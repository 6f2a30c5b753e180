/*
 * Builds the request for the signatures usable on documents: root "R" with v=1.0, t=settings,
 * n=signature, c=list and a "p" element whose optional "k" narrows the list by kind.
 */
package com.valritix.mbcphone.screen.model.docs.settings;

import com.valritix.mbcphone.screen.model.docs.BaseAuthDocument;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Список подписей для документов {@link SignaturesListForDocsResponse}
 */
@Root(name = "R", strict = false)
@SuppressWarnings("unused")
public class SignaturesListForDocsRequest extends BaseAuthDocument {

    @Root(strict = false)
    public static class SignType {
        /**
         * Optional, so with the no-argument constructor it stays null.
         */
        @Attribute(name = "k", required = false)
        public String value;
    }

    @Element(name = "p")
    public SignType signType = new SignType();

    @Attribute(name = "v")
    private String version = "1.0";

    @Attribute(name = "t")
    private String documentType = "settings";

    @Attribute(name = "n")
    private String name = "signature";

    @Attribute(name = "c")
    private String context = "list";

    public SignaturesListForDocsRequest() {
        super.name = name;
        super.documentType = documentType;
        super.context = context;
    }

    /**
     * Delegates to the no-argument constructor for the document fields, then stores the kind in
     * the "p" element.
     */
    public SignaturesListForDocsRequest(String signType) {
        this();
        this.signType.value = signType;
    }
}
