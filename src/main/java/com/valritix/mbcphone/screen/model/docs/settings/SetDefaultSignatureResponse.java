/*
 * Maps the answer to setting the default signature; the required "s" element carries a "v" flag
 * read through Result.isSuccess.
 */
package com.valritix.mbcphone.screen.model.docs.settings;

import com.valritix.mbcphone.screen.model.BaseDocument;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "A", strict = false)
@SuppressWarnings("unused")
public class SetDefaultSignatureResponse extends BaseDocument {

    @Root(strict = false)
    public static class Result {
        @Attribute(name = "v")
        private String success;

        public boolean isSuccess() {
            // Only "1" means success; any other value is a failure.
            return "1".equals(success);
        }
    }

    @Element(name = "s")
    public Result result = new Result();
}
