/*
 * Reply "A" to a login and password sign-in. Its required "s" element holds the next step, a
 * session id and the password change flag, all as text.
 */
package com.valritix.mbcphone.screen.model.docs.auth;

import com.valritix.mbcphone.screen.model.BaseDocument;
import com.valritix.mbcphone.screen.model.common.StepVerification;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Ответ на вход по логину и паролю
 */
@Root(name = "A", strict = false)
@SuppressWarnings("unused")
public class SigninByLoginAndPasswordResponse extends BaseDocument {

    @Root(strict = false)
    public static class Verification {
        @Attribute(name = "n")
        public String nextStep;

        /**
         * Differs from SendDeviceMacResponse: null returns null, an empty string counts as NONE
         * like "0", and only "0" to "6" are known, so "10" or "11" give UNKNOWN.
         */
        public StepVerification getNextStep() {
            if (nextStep == null) return null;
            if (nextStep.equals("0") || nextStep.isEmpty()) {
                return StepVerification.NONE;
            } else if (nextStep.equals("1")) {
                return StepVerification.SMS;
            } else if (nextStep.equals("2")) {
                return StepVerification.CARD_CODE;
            } else if (nextStep.equals("3")) {
                return StepVerification.TOKEN_PASS;
            } else if (nextStep.equals("4")) {
                return StepVerification.MAC;
            } else if (nextStep.equals("5")) {
                return StepVerification.SMS_OR_CARD_CODE;
            } else if (nextStep.equals("6")) {
                return StepVerification.SMS_OR_TOKEN_PASS;
            } else {
                return StepVerification.UNKNOWN;
            }
        }

        @Attribute(name = "cr", required = false)
        public String confirmAuth; // Возможность смены методики аутентификации

        /**
         * Attributes "v" and "c" are required, and a reply missing either fails to parse; "cr" and
         * "touch" may be absent and then stay null.
         */
        @Attribute(name = "v")
        public String sessionId;

        @Attribute(name = "touch", required = false)
        public String allowTouchForUser;

        @Attribute(name = "c")
        public String changePassword; // Необходимость смены пароля

    }

    @Element(required = true, name = "s")
    public Verification verification = new Verification();

    /**
     * This root-level "v" is separate from the session id held in the nested element's own "v"
     * attribute.
     */
    @Attribute(name = "v")
    private String version;
}
