/*
 * Holds only a version string, written as XML attribute "v" and defaulting to "1.0".
 */
package com.valritix.mbcphone.screen.model;

import org.simpleframework.xml.Attribute;

public class DocumentFactory {
    @Attribute(name = "v")
    public String version = "1.0";
}
