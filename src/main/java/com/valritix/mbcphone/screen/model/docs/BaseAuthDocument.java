package com.valritix.mbcphone.screen.model.docs;

import com.valritix.mbcphone.screen.model.BaseDocument;

import org.simpleframework.xml.Attribute;

/**
 * A request of the signed-in user: besides the SID header it carries the session id in the body,
 * as attribute "sid" of the root element.
 */
public abstract class BaseAuthDocument extends BaseDocument {

    @Attribute(name = "sid", required = false)
    public String userSessionId;
}
