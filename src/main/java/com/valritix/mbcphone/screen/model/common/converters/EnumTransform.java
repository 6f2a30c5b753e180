package com.valritix.mbcphone.screen.model.common.converters;

import org.simpleframework.xml.transform.Transform;

/**
 * Writes an enum value by its name and reads it back, for the documents that DocumentUtils
 * serializes.
 */
public class EnumTransform implements Transform<Enum> {

    private final Class type;

    public EnumTransform(Class type) {
        this.type = type;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Enum read(String value) throws Exception {
        return Enum.valueOf(type, value);
    }

    @Override
    public String write(Enum value) throws Exception {
        return value.name();
    }
}
