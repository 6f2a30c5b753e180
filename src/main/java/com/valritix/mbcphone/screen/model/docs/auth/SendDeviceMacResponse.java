/*
 * Reply "A" to the device authorization request. Its required "s" element carries the next
 * verification step as text, and getNextStep maps that text to StepVerification.
 */
package com.valritix.mbcphone.screen.model.docs.auth;

import com.valritix.mbcphone.screen.model.BaseDocument;
import com.valritix.mbcphone.screen.model.common.StepVerification;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Ответ на запрос в авторизацию
 */
@Root(name = "A", strict = false)
@SuppressWarnings("unused")
public class SendDeviceMacResponse extends BaseDocument {

    @Root(strict = false)
    public static class Verification {
        @Attribute(name = "n")
        public String nextStep;

        /**
         * Exact string match: "0" to "6" map in order to NONE, SMS, CARD_CODE, TOKEN_PASS, MAC,
         * SMS_OR_CARD_CODE and SMS_OR_TOKEN_PASS, "10" to USER_SELECT_SIGNATURE and "11" to
         * PAY_CONTROL. Any other text, including "7", " 1" with a space, or null, gives UNKNOWN,
         * never null.
         */
        public StepVerification getNextStep() {
            StepVerification result;
            if ("0".equals(nextStep)) {
                result = StepVerification.NONE;
            } else if ("1".equals(nextStep)) {
                result = StepVerification.SMS;
            } else if ("2".equals(nextStep)) {
                result = StepVerification.CARD_CODE;
            } else if ("3".equals(nextStep)) {
                result = StepVerification.TOKEN_PASS;
            } else if ("4".equals(nextStep)) {
                result = StepVerification.MAC;
            } else if ("5".equals(nextStep)) {
                result = StepVerification.SMS_OR_CARD_CODE;
            } else if ("6".equals(nextStep)) {
                result = StepVerification.SMS_OR_TOKEN_PASS;
            } else if ("10".equals(nextStep)) {
                result = StepVerification.USER_SELECT_SIGNATURE;
            } else if ("11".equals(nextStep)) {
                result = StepVerification.PAY_CONTROL;
            } else {
                result = StepVerification.UNKNOWN;
            }
            return result;
        }
    }

    @Element(required = true, name = "s")
    public Verification verification = new Verification();

    /**
     * This private "v" attribute must be present on the root; it hides BaseDocument.version.
     */
    @Attribute(name = "v")
    private String version;

}
