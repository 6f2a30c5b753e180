/*
 * Filter sent as optional attributes "m" and "c". The only constructor takes both int values, so
 * each instance is built with them set.
 */
package com.valritix.mbcphone.screen.model.common;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class OfficeRequestFilter {

    public OfficeRequestFilter(int map, int doccard) {
        this.map = map;
        this.doccard = doccard;
    }

    @Attribute(name = "m", required = false)
    public int map;
    @Attribute(name = "c", required = false)
    public int doccard;
}
