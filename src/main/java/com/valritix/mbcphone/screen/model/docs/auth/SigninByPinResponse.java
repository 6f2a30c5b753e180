/*
 * Maps the reply to a PIN sign-in: a root element A whose required s child carries the session id
 * and the code of the next verification step as attributes. The optional attributes stay null when
 * they are absent. Callers read nextStep through getNextStep, which turns the string code into a
 * StepVerification value.
 */
package com.valritix.mbcphone.screen.model.docs.auth;

import com.valritix.mbcphone.screen.model.BaseDocument;
import com.valritix.mbcphone.screen.model.common.StepVerification;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Сущность ответного документа авторизации по паролю
 */
@Root(name = "A", strict = false)
public class SigninByPinResponse extends BaseDocument
{
    /**
     * Initialized, so verification is non-null even before parsing fills it.
     */
    @Element(name = "s")
    public Verification verification = new Verification();

    @Root(strict = false)
    public static class Verification
    {
        @Attribute(name = "v")
        public String sessionId;
        @Attribute(name = "n")
        public String nextStep;
        @Attribute(name = "touch", required = false)
        public String allowTouchForUser;
        @Attribute(name = "c", required = false)
        public String changePassword;
        @Attribute(name = "cr", required = false)
        public String confirmAuth;

        /**
         * Maps the raw code by exact string match. The codes "0" to "6" give the listed steps; for
         * example "5" gives SMS_OR_CARD_CODE. A missing attribute gives null rather than UNKNOWN,
         * and any other text, such as "7" or " 1", gives UNKNOWN.
         */
        public StepVerification getNextStep()
        {
            if (nextStep == null)
                return null;
            if (nextStep.equals("0"))
                return StepVerification.NONE;
            else if (nextStep.equals("1"))
                return StepVerification.SMS;
            else if (nextStep.equals("2"))
                return StepVerification.CARD_CODE;
            else if (nextStep.equals("3"))
                return StepVerification.TOKEN_PASS;
            else if (nextStep.equals("4"))
                return StepVerification.MAC;
            else if (nextStep.equals("5"))
                return StepVerification.SMS_OR_CARD_CODE;
            else if (nextStep.equals("6"))
                return StepVerification.SMS_OR_TOKEN_PASS;
            else
                return StepVerification.UNKNOWN;
        }
    }
}
