/*
 * Builds the request that reports a push message as read. Simple XML writes it as an "R" element
 * with the v/t/n/c attributes and, from BaseAuthDocument, the session id; the constructor copies
 * the fixed type, name and context into the inherited fields.
 */
package com.valritix.mbcphone.push.xmldocs;

import com.valritix.mbcphone.screen.model.docs.BaseAuthDocument;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Marks a push message read; the answer is ConfirmPushResponse.
 */
@Root(name = "R", strict = false)
@SuppressWarnings("unused")
public class ConfirmPushRequest extends BaseAuthDocument {

    /**
     * Optional, so a null id leaves the "u" element out.
     */
    @Element(name = "u", required = false)
    public String pushUID;

    @Attribute(name = "v")
    private String version = "1.0";

    @Attribute(name = "t")
    private String documentType = "push";

    @Attribute(name = "n")
    private String name = "message";

    @Attribute(name = "c")
    private String context = "confirm";

    public ConfirmPushRequest() {
        super.name = name;
        super.documentType = documentType;
        super.context = context;
    }
}
