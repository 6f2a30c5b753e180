/*
 * Builds the request that sets the default signature: root "R" with v=1.0, t=settings,
 * n=signature, c=default and a "p" element naming the signature by alias (a) and kind (k).
 */
package com.valritix.mbcphone.screen.model.docs.settings;

import com.valritix.mbcphone.screen.model.docs.BaseAuthDocument;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Выбор подписи по умолчанию {@link SetDefaultSignatureResponse}
 */
@Root(name = "R", strict = false)
@SuppressWarnings("unused")
public class SetDefaultSignatureRequest extends BaseAuthDocument {

    @Root(strict = false)
    public static class SignatureInfo {
        @Attribute(name = "a")
        public String alias;

        @Attribute(name = "k")
        public String type;
    }

    @Element(name = "p")
    public SignatureInfo signature = new SignatureInfo();

    @Attribute(name = "v")
    private String version = "1.0";

    @Attribute(name = "t")
    private String documentType = "settings";

    @Attribute(name = "n")
    private String name = "signature";

    @Attribute(name = "c")
    private String context = "default";

    /**
     * Initializers have run by now, so the base document gets the same name, type and context as
     * the attributes.
     */
    public SetDefaultSignatureRequest() {
        super.name = name;
        super.documentType = documentType;
        super.context = context;
    }

    /**
     * Calls the no-argument constructor first so the base document fields are set, then fills the
     * signature element.
     */
    public SetDefaultSignatureRequest(String alias, String type) {
        this();
        signature.alias = alias;
        signature.type = type;
    }
}
