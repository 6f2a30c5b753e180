/*
 * Builds the request for the office directory: a root R element with a fixed version, an empty
 * context, the name department and the type dictionary, plus a p filter element. The constructor
 * copies these values into BaseDocument and sets the filter from the public flag.
 */
package com.valritix.mbcphone.screen.model.docs.bank;

import com.valritix.mbcphone.screen.model.BaseDocument;
import com.valritix.mbcphone.screen.model.common.OfficeRequestFilter;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Формирование документа запроса справочника по офисам
 */
@Root(name = "R", strict = false)
public class OfficeRequest extends BaseDocument
{
    @Attribute(name = "v")
    public String version = "1.0";
    @Attribute(name = "c")
    private String context = "";
    @Attribute(name = "n")
    private String name = "department";
    @Attribute(name = "t")
    private String documentType = "dictionary";
    @Element(name = "p")
    public OfficeRequestFilter filter;

    public OfficeRequest(boolean isPublic)
    {
        int f;
        int l;

        // isPublic picks the filter pair: true gives OfficeRequestFilter(0, 1) and false gives (1,
        // 0).
        if (!isPublic)
        {
            f = 1;
            l = 0;
        }
        else
        {
            f = 0;
            l = 1;
        }

        // These private fields hide BaseDocument fields of the same names, so their values are
        // copied into the base fields explicitly.
        super.name = name;
        super.documentType = documentType;
        super.context = context;
        filter = new OfficeRequestFilter(f, l);
    }
}
