/*
 * Answers the app's news requests: "list" returns each kept item as XML, with its id, title and
 * content escaped and its read and must-read flags as 1 or 0. "read" marks the first item whose id
 * equals the root's "i" and returns error P704 when none matches.
 */
package bankserver;

import java.util.ArrayList;
import java.util.List;

/**
 * The bank's news (request kind news/News): the list ("list") with each item's read mark and
 * must-read flag, and marking an item read ("read", with its id "i").
 */
public class NewsArea implements Area {

    /** A news item; read is set when the app marks it read. */
    public static class News {
        public final String id;
        public final String title;
        public final String content;
        public final boolean mustRead;
        public final long created;
        public boolean read;

        public News(String id, String title, String content, boolean mustRead, long created) {
            this.id = id;
            this.title = title;
            this.content = content;
            this.mustRead = mustRead;
            this.created = created;
        }
    }

    public final List<News> news = new ArrayList<>();

    @Override
    public synchronized String answer(Request request, BankServer server) {
        if (request.is("news", "News", "list")) {
            StringBuilder answer = new StringBuilder("<A v=\"1.0\">");
            for (News item : news) {
                answer.append("<n i=\"").append(BankServer.escape(item.id)).append("\" t=\"")
                        .append(BankServer.escape(item.title)).append("\" c=\"").append(BankServer.escape(item.content))
                        .append("\" d=\"").append(item.created).append("\" r=\"").append(item.read ? 1 : 0)
                        .append("\" p=\"").append(item.mustRead ? 1 : 0).append("\"/>");
            }
            return answer.append("</A>").toString();
        }
        if (request.is("news", "News", "read")) {
            for (News item : news) {
                if (item.id.equals(request.root("i"))) {
                    item.read = true;
                    return "<A v=\"1.0\"><s v=\"1\"/></A>";
                }
            }
            return BankServer.error("P704", "No news " + request.root("i"));
        }
        return null;
    }

    @Override
    public String[][] kinds() {
        return new String[][]{{"news", "News", "list", "1.0"}, {"news", "News", "read", "1.0"}};
    }
}
