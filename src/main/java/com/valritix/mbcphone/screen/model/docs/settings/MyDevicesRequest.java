/*
 * Builds the request for the user's device list: root "R" with attributes v=1.0, t=settings,
 * n=devices, c=list and no body element.
 */
package com.valritix.mbcphone.screen.model.docs.settings;

import com.valritix.mbcphone.screen.model.docs.BaseAuthDocument;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Список устройств пользователя {@link MyDevicesResponse}
 */
@Root(name = "R", strict = false)
@SuppressWarnings("unused")
public class MyDevicesRequest extends BaseAuthDocument {

    @Attribute(name = "v")
    private String version = "1.0";

    @Attribute(name = "t")
    private String documentType = "settings";

    @Attribute(name = "n")
    private String name = "devices";

    @Attribute(name = "c")
    private String context = "list";

    /**
     * Initializers have already run, so these copies hand the base document the same values
     * written as attributes.
     */
    public MyDevicesRequest() {
        super.name = name;
        super.documentType = documentType;
        super.context = context;
    }
}
