package com.valritix.mbcphone.screen.model.common;

import com.valritix.mbcphone.screen.model.BaseDocument;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The answer to GET config.xml: the path of the bank's endpoint under the server address and the
 * name of the HTTP header that carries the session id.
 */
@Root(name = "A", strict = false)
public class SuffixResponse extends BaseDocument {

    @Element(name = "bankUrl")
    public String bankUrl;

    @Element(name = "HttpHeaders", required = false)
    public HttpHeaders httpHeaders;

    @Root(strict = false)
    public static class HttpHeaders {
        @Element(name = "info")
        public Info info;
    }

    @Root(strict = false)
    public static class Info {
        @Attribute(name = "name")
        public String name;
    }
}
