/*
 * Builds the request that resets the PIN of a device: an "R" element of type auth, name pin and
 * context reset, with the device id as the "d" attribute of its "p" child.
 */
package com.valritix.mbcphone.screen.model.docs.auth;

import com.valritix.mbcphone.screen.model.docs.BaseAuthDocument;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Сброс PIN-кода устройства
 * {@link com.valritix.mbcphone.screen.model.docs.auth.ResetPinCodeResponse}
 */
@Root(name = "R", strict = false)
@SuppressWarnings("unused")
public class ResetPinCodeRequest extends BaseAuthDocument {

    @Root(strict = false)
    public static class DeviceData {
        @Attribute(name = "d")
        public String deviceId;
    }

    @Element(name = "p")
    public DeviceData data = new DeviceData();

    @Attribute(name = "v")
    private String version = "1.0";

    @Attribute(name = "t")
    private String documentType = "auth";

    @Attribute(name = "n")
    private String name = "pin";

    /**
     * SigninByPinRequest and CreatePinCodeRequest also use the name "pin"; this context, "reset",
     * is what tells the requests apart.
     */
    @Attribute(name = "c")
    private String context = "reset";

    public ResetPinCodeRequest() {
        super.name = name;
        super.documentType = documentType;
        super.context = context;
    }
}
