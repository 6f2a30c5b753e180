/*
 * Reads the answer to PushSettingsRequest. The flags and texts of the "s" element land in
 * pushSettingsInfo as raw strings, so the caller has to compare them itself, as with "1" for on;
 * unknown attributes are ignored.
 */
package com.valritix.mbcphone.push.xmldocs;

import com.valritix.mbcphone.screen.model.BaseDocument;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The push settings of this device; flags are "1" for on.
 */
@Root(name = "A", strict = false)
@SuppressWarnings("unused")
public class PushSettingsResponse extends BaseDocument {

    @Root(strict = false)
    public static class PushSettingsInfo {
        @Attribute(name = "p", required = false)
        public String pushOn;
        @Attribute(name = "r", required = false)
        public String registrationState;
        @Attribute(name = "i", required = false)
        public String infoPushOn;
        @Attribute(name = "a", required = false)
        public String authCodePushOn;
        /**
         * The two texts have no initializer and stay null when the server sends none.
         */
        @Attribute(name = "it", required = false)
        public String infoPushActivatedText;
        @Attribute(name = "aw", required = false)
        public String authCodePushDisabledWarningText;
    }

    @Element(name = "s", required = false)
    public PushSettingsInfo pushSettingsInfo = new PushSettingsInfo();
}
