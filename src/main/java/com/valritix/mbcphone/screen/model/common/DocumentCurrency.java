/*
 * XML model of one currency quote element "c", with short attribute names mapped to fields. The
 * @Convert annotation hands reading to DocumentCurrencyConverter whenever the Persister uses an
 * AnnotationStrategy. In that case the required and empty settings below are not consulted.
 */
package com.valritix.mbcphone.screen.model.common;

import com.valritix.mbcphone.screen.model.common.converters.DocumentCurrencyConverter;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(name = "c", strict = false)
@Convert(DocumentCurrencyConverter.class)
public class DocumentCurrency {
    @Attribute(name = "i")
    public int isoCode;
    @Attribute(name = "c")
    public String currencyCode;
    @Attribute(name = "d")
    public long date1;//время на котором актуальны котировки
    @Attribute(name = "t")
    public long date2;//время на котором котировки установились
    @Attribute(name = "b")
    public float buyPrice;
    /**
     * The empty default "0.0" applies only to annotation-driven reading; the converter instead
     * leaves salePrice at 0 when "s" is missing.
     */
    @Attribute(name = "s", required = false, empty = "0.0")
    public float salePrice;
    @Attribute(name = "db")
    public float relativeBuy;
    @Attribute(name = "ds", required = false, empty = "0.0")
    public float relativeSale;
    @Attribute(name = "l")
    public int scaleCurrency;
    @Attribute(name = "r")
    public String dependOfCurrencyIsoCode;
    @Attribute(name = "w")
    public int dependOfCurrencyCode;

}
