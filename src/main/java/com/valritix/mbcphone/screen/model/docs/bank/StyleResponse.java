/*
 * Reads the style answer: an optional hash of the set and, for each screen group, a list of
 * key/value styles. Simple XML fills each group element it finds into its field. Groups the server
 * leaves out stay null, and unknown groups are ignored because the root is not strict.
 */
package com.valritix.mbcphone.screen.model.docs.bank;

import com.valritix.mbcphone.screen.model.BaseDocument;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

import java.util.ArrayList;
import java.util.List;

/**
 * Ответ на запрос стилей {@link StyleRequest}: хэш набора и стили по группам экранов
 */
@Root(name = "A", strict = false)
public class StyleResponse extends BaseDocument {

    /**
     * Required: an error answer without "v" fails to parse.
     */
    @Attribute(name = "v")
    private String version;

    /**
     * The hash is the text of the "hash" element; it is null when that element or its text is
     * missing.
     */
    @Element(name = "hash", required = false)
    public Hash hash;

    @Element(name = "global", required = false)
    public Styles global;
    @Element(name = "loginPage", required = false)
    public Styles loginPage;
    @Element(name = "aboutPage", required = false)
    public Styles aboutPage;
    @Element(name = "atmDepPage", required = false)
    public Styles atmDepPage;
    @Element(name = "menuPage", required = false)
    public Styles menuPage;
    @Element(name = "docCreateEditPage", required = false)
    public Styles docCreateEditPage;
    @Element(name = "corpCardPage", required = false)
    public Styles corpCardPage;
    @Element(name = "chatPage", required = false)
    public Styles chatPage;
    @Element(name = "filterPage", required = false)
    public Styles filterPage;
    @Element(name = "docViewPage", required = false)
    public Styles docViewPage;
    @Element(name = "accountInfo", required = false)
    public Styles accountInfo;

    @Root(strict = false)
    public static class Hash {
        @Text(required = false)
        public String hashString;
    }

    @Root(strict = false)
    public static class Styles {
        /**
         * Inline, so the "f" entries sit straight under the group element with no wrapper; the
         * list starts empty.
         */
        @ElementList(entry = "f", inline = true, required = false)
        public List<Style> styles = new ArrayList<>();
    }
}
