package bankserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.w3c.dom.Element;

/**
 * Letters to the bank for the stand-in bank server: the e-mails the app sends to the bank
 * (address, subject, text), received and kept in the order they came. A letter with an empty
 * address, subject or text is refused.
 */
public class LettersArea implements Area {

    /** One e-mail to the bank: the sender's address, the subject and the text. */
    public static class Email {
        public final String from;
        public final String subject;
        public final String text;

        Email(String from, String subject, String text) {
            this.from = from;
            this.subject = subject;
            this.text = text;
        }
    }

    /** The e-mails received, oldest first. */
    public final List<Email> emails = new CopyOnWriteArrayList<>();

    @Override
    public String answer(Request request, BankServer server) {
        if (!request.is("email", "send", "")) {
            return null;
        }
        if (!server.isSignedIn(request)) {
            return BankServer.error("S103", "The session has expired");
        }
        Element p = request.element("p");
        if (p == null || p.getAttribute("e").trim().isEmpty() || p.getAttribute("s").trim().isEmpty()
                || p.getAttribute("t").trim().isEmpty()) {
            return "<A v=\"1.0\"><s v=\"0\"/></A>";
        }
        emails.add(new Email(p.getAttribute("e"), p.getAttribute("s"), p.getAttribute("t")));
        return "<A v=\"1.0\"><s v=\"1\"/></A>";
    }

    @Override
    public String[][] kinds() {
        return new String[][]{{"email", "send", "", "1.0"}};
    }
}
