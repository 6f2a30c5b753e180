package com.valritix.mbcphone.screen.model.docs.auth;

import com.valritix.mbcphone.screen.model.BaseDocument;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Ответ на проверку кода подтверждения
 */
@Root(name = "A", strict = false)
@SuppressWarnings("unused")
public class CheckConfirmationCodeResponse extends BaseDocument {

    @Root(strict = false)
    public static class ConfirmationInfo {
        /**
         * "1" when the code is accepted.
         */
        @Attribute(name = "v")
        public String confirmed;

        /**
         * Attempts left after a wrong code.
         */
        @Attribute(name = "p", required = false)
        public int attempts;

        public boolean isConfirmed() {
            return "1".equals(confirmed);
        }

        public int getAttempts() {
            return attempts;
        }
    }

    /**
     * Required, so a response without "S" fails to parse.
     */
    @Element(name = "S")
    public ConfirmationInfo info = new ConfirmationInfo();
}
