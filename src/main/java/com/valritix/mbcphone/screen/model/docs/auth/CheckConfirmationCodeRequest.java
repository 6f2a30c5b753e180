/*
 * Builds the request that checks a confirmation code. The caller chooses its type, name and
 * context, and fills info with the code and, optionally, the profile id.
 */
package com.valritix.mbcphone.screen.model.docs.auth;

import com.valritix.mbcphone.screen.model.docs.BaseAuthDocument;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Проверка кода подтверждения
 * {@link com.valritix.mbcphone.screen.model.docs.auth.CheckConfirmationCodeResponse}
 */
@Root(name = "R", strict = false)
@SuppressWarnings("unused")
public class CheckConfirmationCodeRequest extends BaseAuthDocument {

    /**
     * The profile id can go both as this optional "u" child of the root and as the "u" attribute
     * of "p"; each is left out when null.
     */
    @Element(required = false, name = "u")
    public String profileUID;

    @Root(strict = false)
    public static class CodeInfo {
        @Attribute(name = "u", required = false)
        public String profileUID;
        @Attribute(name = "code")
        public String code;
    }

    @Element(name = "p")
    public CodeInfo info = new CodeInfo();

    @Attribute(name = "v")
    private String version = "1.0";

    @Attribute(name = "n")
    private String name;

    @Attribute(name = "t")
    private String documentType;

    @Attribute(name = "c")
    private String context;

    /**
     * The private fields have no defaults, so, unlike in the other requests, both copies are set
     * from the arguments here.
     */
    public CheckConfirmationCodeRequest(String name, String type, String context) {
        super.name = name;
        super.documentType = type;
        super.context = context;
        this.name = name;
        this.documentType = type;
        this.context = context;
    }
}
