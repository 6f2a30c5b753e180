/*
 * Builds the request for the style40 dictionary: a root R element with a fixed version, an empty
 * context and the type dictionary. It also holds an about element whose width and height are both
 * auto, and a hash element carrying the caller's hash as text. The constructor copies the name,
 * type and context into BaseDocument, whose same-named fields these private fields hide.
 */
package com.valritix.mbcphone.screen.model.docs.bank;

import com.valritix.mbcphone.screen.model.BaseDocument;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "R", strict = false)
public class StyleRequest extends BaseDocument
{
    @Attribute(name = "v")
    private String version = "1.0";
    @Attribute(name = "c")
    private String context = "";
    @Attribute(name = "n")
    private String name = "style40";
    @Attribute(name = "t")
    private String documentType = "dictionary";
    /**
     * Always sent with both sizes set to auto, since nothing else sets this field.
     */
    @Element(name = "about")
    private Sizes aboutSizes = new Sizes("auto", "auto");
    @Element(name = "hash")
    private Hash hash;

    public StyleRequest(String hash)
    {
        super.name = name;
        super.documentType = documentType;
        super.context = context;

        this.hash = new Hash(hash);
    }

    @Root(strict = false)
    private static class Sizes
    {
        @Attribute(name = "w")
        private String width;
        @Attribute(name = "h")
        private String height;

        public Sizes(String w, String h)
        {
            this.width = w;
            this.height = h;
        }
    }

    @Root(strict = false)
    private static class Hash
    {
        @Text
        public String hash;

        /**
         * A null hash becomes an empty string, so the hash element is always written with a text
         * value.
         */
        Hash(String s)
        {
            this.hash = s != null ? s : "";
        }
    }
}
