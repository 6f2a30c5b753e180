/*
 * Builds the request that switches information pushes on or off. The caller fills settingInfo with
 * the push id and the new value, and both are written as attributes of the "p" child of an "R"
 * element of type push, name settings and context set.
 */
package com.valritix.mbcphone.push.xmldocs;

import com.valritix.mbcphone.screen.model.docs.BaseAuthDocument;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Turns information pushes on or off; the answer is SetInfoPushResponse.
 */
@Root(name = "R", strict = false)
@SuppressWarnings("unused")
public class SetInfoPushRequest extends BaseAuthDocument {

    @Root(strict = false)
    public static class SettingInfo {
        @Attribute(name = "u", required = false)
        public String pushUID;
        /**
         * This "v" is on the "p" element, so it does not clash with the root's version attribute
         * of the same name.
         */
        @Attribute(name = "v", required = false)
        public String settingValue;
    }

    @Element(name = "p")
    public SettingInfo settingInfo = new SettingInfo();

    @Attribute(name = "v")
    private String version = "1.0";

    @Attribute(name = "t")
    private String documentType = "push";

    @Attribute(name = "n")
    private String name = "settings";

    @Attribute(name = "c")
    private String context = "set";

    public SetInfoPushRequest() {
        super.name = name;
        super.documentType = documentType;
        super.context = context;
    }
}
