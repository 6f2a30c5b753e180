/*
 * Builds the device registration request. The caller fills deviceInfo, and Simple XML writes it as
 * the "p" child of an "R" element. The constructor copies the push/device/register attributes into
 * the inherited BaseDocument fields.
 */
package com.valritix.mbcphone.push.xmldocs;

import com.valritix.mbcphone.screen.model.docs.BaseAuthDocument;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Registers the device and its push ids; the answer is DeviceInfoResponse.
 */
@Root(name = "R", strict = false)
@SuppressWarnings("unused")
public class DeviceInfoRequest extends BaseAuthDocument {

    @Root(strict = false)
    public static class DeviceInfo {
        @Attribute(name = "d", required = false)
        public String deviceId;
        @Attribute(name = "dn", required = false)
        public String deviceName;
        /**
         * An int is never null, so "ns" is always written; left unset, it goes out as 0.
         */
        @Attribute(name = "ns")
        public int notificationsState;
        @Attribute(name = "pi", required = false)
        public String pushId;
        @Attribute(name = "pc", required = false)
        public String pcpushId;
        @Attribute(name = "os", required = false)
        public String osName;
        @Attribute(name = "ov", required = false)
        public String osVersion;
        @Attribute(name = "av", required = false)
        public String appVersion;
    }

    /**
     * Created here, so callers can fill its fields straight away without a null check.
     */
    @Element(name = "p")
    public DeviceInfo deviceInfo = new DeviceInfo();

    @Attribute(name = "v")
    private String version = "1.0";

    @Attribute(name = "t")
    private String documentType = "push";

    @Attribute(name = "n")
    private String name = "device";

    @Attribute(name = "c")
    private String context = "register";

    /**
     * Field initializers run before this body, so the private defaults are already set when they
     * are copied upward.
     */
    public DeviceInfoRequest() {
        super.name = name;
        super.documentType = documentType;
        super.context = context;
    }
}
