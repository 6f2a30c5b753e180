/*
 * Reads the answer to SetInfoPushRequest. It keeps only the "m" attribute of the "s" element as
 * signMode, a raw string the caller has to compare itself; other attributes and elements are
 * ignored.
 */
package com.valritix.mbcphone.push.xmldocs;

import com.valritix.mbcphone.screen.model.BaseDocument;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * How the settings change must be signed; "0" needs no signature.
 */
@Root(name = "A", strict = false)
@SuppressWarnings("unused")
public class SetInfoPushResponse extends BaseDocument {

    @Root(strict = false)
    public static class SignModeInfo {
        @Attribute(name = "m", required = false)
        public String signMode;
    }

    @Element(name = "s", required = false)
    public SignModeInfo signModeInfo = new SignModeInfo();
}
