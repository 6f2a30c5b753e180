package com.valritix.mbcphone.screen.model.docs.bank;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One style value: a colour, a size or a base64 picture, under its key.
 */
@Root(name = "f", strict = false)
public class Style {
    @Attribute(name = "n")
    public String key;

    @Attribute(name = "v", required = false)
    public String value;
}
