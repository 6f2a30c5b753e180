/*
 * Maps the news-list answer with Simple XML: each inline "n" element under the root "A" becomes a
 * News, and News turns its "1" flags into a read state and a priority.
 */
package com.valritix.mbcphone.screen.model.docs.news;

import com.valritix.mbcphone.screen.model.BaseDocument;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The bank's news list: one "n" entry a news item.
 */
@Root(name = "A", strict = false)
public class NewsResponse extends BaseDocument {

    @ElementList(entry = "n", inline = true, required = false)
    public List<News> news = new ArrayList<>();

    @Root(strict = false)
    public static class News implements Serializable {

        public enum Priority { NORMAL, URGENT }

        @Attribute(name = "i")
        public String id;
        @Attribute(name = "t", required = false)
        public String title;
        @Attribute(name = "c", required = false)
        public String content;
        @Attribute(name = "u", required = false)
        public String url;
        /**
         * Optional, so when "d" is absent the primitive keeps 0.
         */
        @Attribute(name = "d", required = false)
        public long created;
        /** "1" once the user has read it. */
        @Attribute(name = "r", required = false)
        public String read;
        /** "1" for news the user must read. */
        @Attribute(name = "p", required = false)
        public String priority;

        /**
         * Only the exact string "1" counts as read; null, "0" or any other value means unread.
         */
        public boolean isRead() {
            return "1".equals(read);
        }

        /**
         * Any value but "1", including a missing attribute (null), gives NORMAL.
         */
        public Priority getPriority() {
            return "1".equals(priority) ? Priority.URGENT : Priority.NORMAL;
        }
    }
}
