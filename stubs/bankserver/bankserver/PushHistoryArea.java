package bankserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The history of the push messages the bank sent (dictionary/history/push): the messages of the
 * asked types ("a" elements: income, outgo, doc, info), newest first, grouped by month.
 */
public class PushHistoryArea implements Area {

    /** A push message the bank sent, with the amount (income, outgo) and document (doc) it carried. */
    public static class Sent {
        public final String type;
        public final String title;
        public final String text;
        public final double amount;
        public final String document;
        public final long sentAt;

        public Sent(String type, String title, String text, long sentAt) {
            this(type, title, text, 0, "", sentAt);
        }

        public Sent(String type, String title, String text, double amount, String document, long sentAt) {
            this.type = type;
            this.title = title;
            this.text = text;
            this.amount = amount;
            this.document = document;
            this.sentAt = sentAt;
        }
    }

    public final List<Sent> sent = new ArrayList<>();

    @Override
    public synchronized String answer(Request request, BankServer server) {
        if (!request.is("dictionary", "history", "push")) {
            return null;
        }
        if (!server.isSignedIn(request)) {
            return BankServer.error("S103", "The session has expired");
        }
        List<String> types = new ArrayList<>();
        NodeList asked = request.document.getElementsByTagName("a");
        for (int i = 0; i < asked.getLength(); i++) {
            types.add(((Element) asked.item(i)).getAttribute("a"));
        }
        Map<String, StringBuilder> months = new LinkedHashMap<>();
        SimpleDateFormat month = new SimpleDateFormat("LLLL yyyy", Locale.US);
        for (int i = sent.size() - 1; i >= 0; i--) {
            Sent message = sent.get(i);
            if (types.contains(message.type)) {
                months.computeIfAbsent(month.format(new Date(message.sentAt)), m -> new StringBuilder())
                        .append("<R A=\"").append(BankServer.escape(message.title)).append("\" I=\"").append(i)
                        .append("\" M=\"").append(BankServer.escape(message.text)).append("\" S=\"").append(message.amount)
                        .append("\" DT=\"").append(BankServer.escape(message.document)).append("\" SD=\"")
                        .append(message.sentAt).append("\" T=\"").append(BankServer.escape(message.type)).append("\"/>");
            }
        }
        StringBuilder answer = new StringBuilder("<A v=\"1.0\"><DS l=\"1\"/>");
        for (Map.Entry<String, StringBuilder> group : months.entrySet()) {
            answer.append("<M n=\"").append(BankServer.escape(group.getKey())).append("\">").append(group.getValue()).append("</M>");
        }
        return answer.append("</A>").toString();
    }

    @Override
    public String[][] kinds() {
        return new String[][]{{"dictionary", "history", "push", "1.0"}};
    }
}
