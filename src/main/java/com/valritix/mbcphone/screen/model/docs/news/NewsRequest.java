package com.valritix.mbcphone.screen.model.docs.news;

import com.valritix.mbcphone.screen.model.docs.BaseAuthDocument;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Asks for the news list ("list") or marks one news item read ("read", with its id); the
 * answers are NewsResponse and NewsReadResponse.
 */
@Root(name = "R", strict = false)
public class NewsRequest extends BaseAuthDocument {

    @Attribute(name = "v")
    public String version = "1.0";

    @Attribute(name = "t")
    private String documentType = "news";

    @Attribute(name = "n")
    private String name = "News";

    @Attribute(name = "c")
    private String context;

    @Attribute(name = "i", required = false)
    public String newsId;

    public NewsRequest(String context) {
        this.context = context;
        super.name = name;
        super.documentType = documentType;
        super.context = context;
    }
}
