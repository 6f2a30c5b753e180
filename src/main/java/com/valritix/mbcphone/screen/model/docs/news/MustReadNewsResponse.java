/*
 * Maps a Simple XML reply rooted at A into NewsInfo entries, one per d child.
 * NewsPresenter.onMustReadChecked scans these entries for one whose type is "News" and whose o
 * attribute is "1".
 */
package com.valritix.mbcphone.screen.model.docs.news;

import com.valritix.mbcphone.screen.model.BaseDocument;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "A", strict = false)
public class MustReadNewsResponse extends BaseDocument {

    /**
     * inline places the d elements directly under the root. With required=false, a reply with no d
     * children keeps the preset empty list, so callers can loop over it without a null check.
     */
    @ElementList(entry = "d", inline = true, required = false)
    public List<NewsInfo> info = new ArrayList<>();

    @Root(strict = false)
    public static class NewsInfo {
        @Attribute(name = "type", required = false)
        public String docType;
        @Attribute(name = "o", required = false)
        public String mustReadNews;
    }
}
