package com.valritix.mbcphone.screen.model.docs.news;

import com.valritix.mbcphone.screen.model.BaseDocument;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The answer to marking a news item read: "s v" is "1" on success.
 */
@Root(name = "A", strict = false)
public class NewsReadResponse extends BaseDocument {

    @Root(strict = false)
    public static class Result {
        @Attribute(name = "v", required = false)
        public String success;
    }

    @Element(name = "s", required = false)
    public Result result = new Result();
}
