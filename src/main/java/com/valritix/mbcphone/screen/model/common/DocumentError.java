package com.valritix.mbcphone.screen.model.common;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * An error answer of the server, {@code <A v="1.0"><e L="level" N="code">text</e></A>}, or an
 * error the client makes itself from a text (then the code is empty).
 */
@Root(name = "A", strict = false)
public class DocumentError {

    @Element(name = "e")
    public Message message;

    public DocumentError() {
    }

    public DocumentError(String text) {
        message = new Message();
        message.code = "";
        message.text = text;
    }

    @Root(name = "e", strict = false)
    public static class Message {
        @Attribute(name = "L", required = false)
        public String level;

        @Attribute(name = "N", required = false)
        public String code;

        @Text(required = false)
        public String text;
    }
}
