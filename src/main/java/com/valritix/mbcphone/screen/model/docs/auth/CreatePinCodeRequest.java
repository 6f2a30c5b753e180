/*
 * Builds the PIN registration request: an "R" element of type auth, name pin and context create,
 * whose "p" child carries the PIN hash in its "h" attribute. The caller sets pin.pinHash; the
 * constructor copies the fixed values into the inherited fields.
 */
package com.valritix.mbcphone.screen.model.docs.auth;

import com.valritix.mbcphone.screen.model.docs.BaseAuthDocument;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Регистрация PIN-кода
 * {@link com.valritix.mbcphone.screen.model.docs.auth.CreatePinCodeResponse}
 */
@Root(name = "R", strict = false)
@SuppressWarnings("unused")
public class CreatePinCodeRequest extends BaseAuthDocument {

    @Root(strict = false)
    public static class PinInfo {
        /**
         * Required, so it has to be set before the request is written.
         */
        @Attribute(name = "h")
        public String pinHash;
    }

    @Element(name = "p")
    public PinInfo pin = new PinInfo();

    @Attribute(name = "v")
    private String version = "1.0";

    @Attribute(name = "t")
    private String documentType = "auth";

    @Attribute(name = "n")
    private String name = "pin";

    @Attribute(name = "c")
    private String context = "create";

    public CreatePinCodeRequest() {
        super.name = name;
        super.documentType = documentType;
        super.context = context;
    }
}
