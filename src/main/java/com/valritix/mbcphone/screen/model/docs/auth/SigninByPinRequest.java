/*
 * Builds the PIN or fingerprint sign-in request: an "R" element of type auth, name pin and context
 * login, whose "p" child carries the device id, the hash and the auth type.
 */
package com.valritix.mbcphone.screen.model.docs.auth;

import com.valritix.mbcphone.screen.model.docs.BaseAuthDocument;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Вход по PIN-коду или отпечатку
 * {@link com.valritix.mbcphone.screen.model.docs.auth.SigninByPinResponse}
 */
@Root(name = "R", strict = false)
@SuppressWarnings("unused")
public class SigninByPinRequest extends BaseAuthDocument {

    /**
     * All three attributes are required, so the caller has to fill each one before the request is
     * written.
     */
    @Root(strict = false)
    public static class PinInfo {
        @Attribute(name = "d")
        public String deviceId;
        @Attribute(name = "h")
        public String hash;
        /**
         * "PIN" or "TouchID".
         */
        @Attribute(name = "a")
        public String authType;
    }

    /**
     * Created here, so the caller fills the fields of pin directly after construction.
     */
    @Element(name = "p")
    public PinInfo pin = new PinInfo();

    @Attribute(name = "v")
    private String version = "1.0";

    @Attribute(name = "t")
    private String documentType = "auth";

    @Attribute(name = "n")
    private String name = "pin";

    @Attribute(name = "c")
    private String context = "login";

    public SigninByPinRequest() {
        super.name = name;
        super.documentType = documentType;
        super.context = context;
    }
}
