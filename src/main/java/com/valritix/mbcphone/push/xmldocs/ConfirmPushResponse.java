package com.valritix.mbcphone.push.xmldocs;

import com.valritix.mbcphone.screen.model.BaseDocument;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The confirmed push message: its text and what its type carries.
 */
@Root(name = "A", strict = false)
@SuppressWarnings("unused")
public class ConfirmPushResponse extends BaseDocument {

    @Root(strict = false)
    public static class PushInfo {
        @Attribute(name = "t", required = false)
        public String text;
        @Attribute(name = "fd", required = false)
        public String fraudDocId;
        @Attribute(name = "ft", required = false)
        public String fraudDocType;
        @Attribute(name = "ac", required = false)
        public String authCode;
        @Attribute(name = "pk", required = false)
        public String pcKeyId;
        @Attribute(name = "pt", required = false)
        public String pcTransactionId;
    }

    /** Required: a bank's error answer has none, so it is read as an error (PushHandlingService shows its text). */
    @Element(name = "p")
    public PushInfo pushInfo = new PushInfo();
}
