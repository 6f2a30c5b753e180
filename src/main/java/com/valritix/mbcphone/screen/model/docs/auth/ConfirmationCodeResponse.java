/*
 * Reads the answer to a confirmation code request: "s" tells where the code went and "i" carries
 * the data for signing it. Neither field has an initializer, so each stays null when its element
 * is absent, and callers must check for that.
 */
package com.valritix.mbcphone.screen.model.docs.auth;

import com.valritix.mbcphone.screen.model.BaseDocument;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Ответ на запрос кода подтверждения: куда отправлен код
 */
@Root(name = "A", strict = false)
@SuppressWarnings("unused")
public class ConfirmationCodeResponse extends BaseDocument {

    @Root(strict = false)
    public static class Info {
        @Attribute(name = "n", required = false)
        public String name;
        @Attribute(name = "t", required = false)
        public String token;
    }

    /**
     * Данные для подписи кода подтверждения
     */
    @Root(strict = false)
    public static class ConfiramationInfoDbo {
        /**
         * Every attribute here is optional; the string fields stay null when their attributes are
         * missing.
         */
        @Attribute(name = "ph", required = false)
        public String phoneNumber;
        @Attribute(name = "d", required = false)
        public String deviceId;
        @Attribute(name = "pn", required = false)
        public String passwordNumber;
        /**
         * As optional numbers, signVersion, notBefore and notAfter stay 0 when their attributes
         * are missing.
         */
        @Attribute(name = "sv", required = false)
        public int signVersion;
        @Attribute(name = "u", required = false)
        public String uid;
        @Attribute(name = "pa", required = false)
        public String publicKeyAlgorithm;
        @Attribute(name = "ha", required = false)
        public String hashAlgorithm;
        @Attribute(name = "nb", required = false)
        public long notBefore;
        @Attribute(name = "na", required = false)
        public long notAfter;
    }

    @Element(name = "s", required = false)
    public Info info;

    @Element(name = "i", required = false)
    public ConfiramationInfoDbo confiramationInfoDbo;
}
