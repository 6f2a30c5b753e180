/*
 * Holds the server's answer to DeviceInfoRequest: the result and warning text of the "r" element,
 * read by Simple XML into registrationInfo. The roots are not strict, so unknown elements and
 * attributes are ignored.
 */
package com.valritix.mbcphone.push.xmldocs;

import com.valritix.mbcphone.screen.model.BaseDocument;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The result of a device registration, with a warning text when it failed.
 */
@Root(name = "A", strict = false)
@SuppressWarnings("unused")
public class DeviceInfoResponse extends BaseDocument {

    @Root(strict = false)
    public static class RegistrationInfo {
        /**
         * Both attributes are optional, so either may be null after parsing.
         */
        @Attribute(name = "r", required = false)
        public String registrationResult;
        @Attribute(name = "w", required = false)
        public String warningText;
    }

    @Element(name = "r", required = false)
    public RegistrationInfo registrationInfo = new RegistrationInfo();
}
