/*
 * Chart data element whose buy and sale fields each carry both a @Text and an @Attribute
 * annotation.
 */
package com.valritix.mbcphone.screen.model.common;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(strict = false)
public class DocumentCurrencyChart {
    @Text
    @Attribute(name = "b")
    public String buy;
    @Text
    @Attribute(name = "s")
    public String sale;
}
