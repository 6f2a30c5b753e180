/*
 * Reply "A" to setting a PIN, with a required "s" element whose "v" attribute gives the outcome.
 */
package com.valritix.mbcphone.screen.model.docs.auth;

import com.valritix.mbcphone.screen.model.BaseDocument;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "A", strict = false)
@SuppressWarnings("unused")
public class CreatePinCodeResponse extends BaseDocument {

    @Root(strict = false)
    public static class ResultSetPin {
        @Attribute(name = "v")
        private String success;

        /**
         * Compared as text: "1" makes isResultSuccess true and "2" makes isAllowServerTouch true.
         * Any other value, or null, makes both false.
         */
        public boolean isResultSuccess() {
            return "1".equals(success);
        }

        public boolean isAllowServerTouch() {
            return "2".equals(success);
        }

    }

    @Element(name = "s")
    public ResultSetPin result = new ResultSetPin();


}
