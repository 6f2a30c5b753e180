/*
 * Reads the answer to ResetPinCodeRequest, keeping only the "v" attribute of its "s" element.
 */
package com.valritix.mbcphone.screen.model.docs.auth;

import com.valritix.mbcphone.screen.model.BaseDocument;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "A", strict = false)
@SuppressWarnings("unused")
public class ResetPinCodeResponse extends BaseDocument {

    @Root(strict = false)
    public static class Result {
        @Attribute(name = "v")
        private String success;

        /**
         * True only for "1"; because equals is called on the literal, a null or any other value
         * gives false.
         */
        public boolean isResultSuccess() {
            return "1".equals(success);
        }
    }

    /**
     * Required, so a response without "s" fails to parse.
     */
    @Element(name = "s")
    public Result result = new Result();
}
