package bankserver;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Letters for the stand-in bank server: the free-form letters to and from the bank, listed by
 * direction from the documents the documents area keeps (the app saves its letters there; a
 * letter from the bank is a document of type FreeDocFromBank), one letter whole, the letters of
 * one conversation (those sharing its ConversationID), the message types a letter may have, and
 * the e-mails the app sends to the bank (address, subject, text), received and kept in the order
 * they came. An e-mail with an empty address, subject or text is refused. The files attached to a
 * letter are kept with it and served back byte for byte.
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

    /** The message types a letter to the bank may have. */
    public final List<String> messageTypes = new ArrayList<>(List.of("Request", "Complaint"));

    /** The e-mails received, oldest first. */
    public final List<Email> emails = new CopyOnWriteArrayList<>();

    /** The files attached to each letter, by the letter's id and then the file's id, as the app sent them. */
    public final Map<String, Map<String, Attachment>> attachments = new ConcurrentHashMap<>();

    /** One attached file: its name and its bytes. */
    public static class Attachment {
        public final String name;
        public final byte[] bytes;

        Attachment(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }
    }

    @Override
    public String answer(Request request, BankServer server) throws Exception {
        if (request.is("document", "FreeDocFromBank", "headers") || request.is("document", "FreeDocToBank", "headers")) {
            return server.isSignedIn(request) ? headers(request, server.area(DocumentsArea.class))
                    : BankServer.error("S103", "The session has expired");
        }
        if (request.is("document", "FreeDocFromBank", "get") || request.is("document", "FreeDocToBank", "get")) {
            return server.isSignedIn(request) ? letter(request, server.area(DocumentsArea.class))
                    : BankServer.error("S103", "The session has expired");
        }
        if (request.is("document", "FreeDocToBank", "put") || request.is("document", "FreeDocToBank", "attachment")
                || request.is("document", "FreeDocFromBank", "attachment")) {
            return server.isSignedIn(request) ? attached(request, server) : BankServer.error("S103", "The session has expired");
        }
        if (request.is("dictionary", "messagetype", "getdict")) {
            StringBuilder answer = new StringBuilder("<A v=\"1.0\"><p l=\"1\"/>");
            for (int i = 0; i < messageTypes.size(); i++) {
                answer.append("<r a=\"MT").append(i + 1).append("\" t=\"").append(BankServer.escape(messageTypes.get(i)))
                        .append("\" d=\"\" s=\"0\"/>");
            }
            return answer.append("</A>").toString();
        }
        if (request.is("dictionary", "conversation", "getdict")) {
            return server.isSignedIn(request) ? conversation(request, server.area(DocumentsArea.class))
                    : BankServer.error("S103", "The session has expired");
        }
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

    /** The letters of the asked direction, in the statuses asked for (any status when none is). */
    private String headers(Request request, DocumentsArea documents) {
        List<String> statuses = new ArrayList<>();
        NodeList asked = request.document.getElementsByTagName("a");
        for (int i = 0; i < asked.getLength(); i++) {
            statuses.add(((Element) asked.item(i)).getAttribute("s"));
        }
        StringBuilder answer = new StringBuilder("<A v=\"1.0\"><DS l=\"1\">");
        synchronized (documents) {
            for (DocumentsArea.Doc doc : documents.documents.values()) {
                if (!doc.type.equalsIgnoreCase(request.name())
                        || !statuses.isEmpty() && !statuses.contains(String.valueOf(doc.status))) {
                    continue;
                }
                answer.append("<D>");
                for (Map.Entry<String, String> field : doc.fields.entrySet()) {
                    if (field.getKey().equals("BankRecordID") || field.getKey().equals("Status")) {
                        continue;
                    }
                    answer.append("<F n=\"").append(BankServer.escape(field.getKey())).append("\" v=\"")
                            .append(BankServer.escape(field.getValue())).append("\"/>");
                }
                answer.append("<F n=\"BankRecordID\" v=\"").append(doc.id).append("\"/><F n=\"Status\" v=\"")
                        .append(doc.status).append("\"/></D>");
            }
        }
        return answer.append("</DS></A>").toString();
    }

    /**
     * One letter with its fields, its files and whether it may be answered (its CanReply field);
     * a letter from the bank is read once it is opened.
     */
    private String letter(Request request, DocumentsArea documents) {
        synchronized (documents) {
            DocumentsArea.Doc doc = documents.documents.get(request.element("p").getAttribute("i"));
            if (doc == null || !doc.type.equalsIgnoreCase(request.name())) {
                return BankServer.error("P704", "No such letter");
            }
            if (doc.type.equals("FreeDocFromBank")) {
                doc.fields.put("WasRead", "1");
            }
            StringBuilder answer = new StringBuilder("<A v=\"1.0\">");
            for (Map.Entry<String, String> field : doc.fields.entrySet()) {
                answer.append("<f n=\"").append(BankServer.escape(field.getKey())).append("\" v=\"")
                        .append(BankServer.escape(field.getValue())).append("\"/>");
            }
            attachments.getOrDefault(doc.id, Map.of()).forEach((id, file) -> answer.append("<s i=\"")
                    .append(BankServer.escape(file.name)).append("\" j=\"").append(id).append("\"/>"));
            // Whether the letter may be answered, and that a letter of one of the message types (MTn,
            // none of which needs a signature) is sent unsigned.
            answer.append("<c r=\"").append(BankServer.escape(doc.fields.getOrDefault("CanReply", ""))).append("\" s=\"")
                    .append(doc.fields.getOrDefault("MessageTypeId", "").startsWith("MT") ? "0" : "").append("\"/>");
            return answer.append("<f n=\"BankRecordID\" v=\"").append(doc.id).append("\"/><f n=\"Status\" v=\"")
                    .append(doc.status).append("\"/></A>").toString();
        }
    }

    /**
     * A letter saved by the documents area keeps the files sent with it (s elements: name, id, the
     * bytes in Base64; a file sent again without bytes stays as it was); an attachment asked for
     * (p a = the letter, c = the file) is served back whole.
     */
    private String attached(Request request, BankServer server) throws Exception {
        DocumentsArea documents = server.area(DocumentsArea.class);
        synchronized (documents) {
            if (request.context().equals("attachment")) {
                Element p = request.element("p");
                Attachment file = attachments.getOrDefault(p.getAttribute("a"), Map.of()).get(p.getAttribute("c"));
                return file == null ? BankServer.error("P704", "No such attachment")
                        : "<A v=\"1.0\"><a type=\"application/octet-stream\">" + Base64.getEncoder().encodeToString(file.bytes) + "</a></A>";
            }
            String answer = documents.answer(request, server);
            Matcher saved = Pattern.compile(" i=\"([^\"]+)\"").matcher(answer);
            if (saved.find()) {
                Map<String, Attachment> kept = attachments.computeIfAbsent(saved.group(1), id -> new LinkedHashMap<>());
                Map<String, Attachment> sent = new LinkedHashMap<>();
                NodeList files = request.document.getElementsByTagName("s");
                for (int i = 0; i < files.getLength(); i++) {
                    Element file = (Element) files.item(i);
                    String id = file.getAttribute("j").isEmpty() ? "F" + (kept.size() + sent.size() + 1) : file.getAttribute("j");
                    String text = file.getTextContent().trim();
                    sent.put(id, text.isEmpty() && kept.containsKey(id) ? kept.get(id)
                            : new Attachment(file.getAttribute("i"), Base64.getMimeDecoder().decode(text)));
                }
                kept.clear();
                kept.putAll(sent);
            }
            return answer;
        }
    }

    /**
     * The letters of the conversation the asked letter belongs to (its ConversationID), oldest first,
     * each with its message type and branch (a letter from the bank keeps it as BranchID).
     */
    private String conversation(Request request, DocumentsArea documents) {
        StringBuilder answer = new StringBuilder("<A v=\"1.0\"><p l=\"1\"/>");
        synchronized (documents) {
            DocumentsArea.Doc asked = documents.documents.get(request.element("p").getAttribute("i"));
            String thread = asked == null ? null : asked.fields.get("ConversationID");
            for (DocumentsArea.Doc doc : documents.documents.values()) {
                if (thread != null && thread.equals(doc.fields.get("ConversationID"))) {
                    answer.append("<r i=\"").append(doc.id).append("\" ci=\"").append(doc.id).append("\" ty=\"")
                            .append(doc.type).append("\" s=\"").append(doc.status).append("\" ti=\"")
                            .append(BankServer.escape(doc.fields.getOrDefault("Title", ""))).append("\" t=\"")
                            .append(BankServer.escape(doc.fields.getOrDefault("Message", ""))).append("\" d=\"")
                            .append(doc.fields.getOrDefault("DocumentDate", "")).append("\" r=\"")
                            .append(doc.fields.getOrDefault("CanReply", "0")).append("\" tm=\"")
                            .append(BankServer.escape(doc.fields.getOrDefault("MessageType", ""))).append("\" f=\"")
                            .append(BankServer.escape(doc.fields.getOrDefault("BranchID", doc.fields.getOrDefault("BranchBankRecordID", ""))))
                            .append("\"/>");
                }
            }
        }
        return answer.append("</A>").toString();
    }

    @Override
    public String[][] kinds() {
        return new String[][]{{"email", "send", "", "1.0"}, {"document", "FreeDocFromBank", "headers", "1.0"},
                {"document", "FreeDocToBank", "headers", "1.0"},
                {"document", "FreeDocFromBank", "get", "1.0"}, {"document", "FreeDocToBank", "get", "1.0"},
                {"dictionary", "conversation", "getdict", "1.0"}, {"document", "FreeDocToBank", "documentnumber", "1.0"},
                {"dictionary", "messagetype", "getdict", "1.0"}, {"document", "FreeDocToBank", "put", "1.0"},
                {"document", "FreeDocToBank", "attachment", "1.0"}, {"document", "FreeDocFromBank", "attachment", "1.0"}};
    }
}
