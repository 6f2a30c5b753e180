/*
 * Maps the signature list: a "ks" wrapper of "k" entries, each with a required id and an optional
 * name, number (nm), type (t) and default flag (d).
 */
package com.valritix.mbcphone.screen.model.docs.settings;

import com.valritix.mbcphone.screen.model.BaseDocument;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "A", strict = false)
@SuppressWarnings("unused")
public class SignaturesListForDocsResponse extends BaseDocument {

    @Root(name = "k", strict = false)
    public static class Signature {
        @Attribute(name = "i")
        public String id;

        @Attribute(name = "n", required = false)
        public String name;

        @Attribute(name = "nm", required = false)
        public String number;

        @Attribute(name = "t", required = false)
        public String type;

        @Attribute(name = "d", required = false)
        private String defaultFlag;

        /**
         * True only for "1"; when "d" is absent the flag is null and the signature is not the
         * default, so a list may have none marked.
         */
        public boolean isDefault() {
            return "1".equals(defaultFlag);
        }
    }

    @ElementList(name = "ks", required = false)
    public List<Signature> signatures = new ArrayList<>();
}
