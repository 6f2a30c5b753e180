package bankserver;

import static app.ui2.SignBundleFactory.G;
import static app.ui2.SignBundleFactory.P;
import static app.ui2.SignBundleFactory.Q;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Documents and their actions: save, sign with a one-time code, send, verify and remove a
 * signature, print, templates (saved from a document or with its save, renamed, listed by type, deleted), the
 * documents of every type by status, cancellation requests and operation confirmation. It keeps the
 * documents, the templates and the codes it sent (the outbox a test reads), and signs nothing it
 * did not check: a code is the one it issued, a signature verifies with the key of that code over
 * the data it gave out; a payment order without its payer or receiver account is refused, one of
 * more than its payer account has available is held with a warning (controls) until the user goes
 * on (FORCE).
 * Several saved documents are signed together (MULTI_SIGN[_GO] with a id, then MULTI_DATA_FOR_SIGN,
 * MULTI_CHECKCODE, MULTI_SIGNATURE) with one code.
 * A PayControl key the user registered (ElbeTorArea) is a signing tool too: signing with it starts
 * a PayControl transaction of the document's data to sign, and the document is kept signed only
 * once that transaction is confirmed (the app online then checks it, PC_INTERNAL_CHECK); an
 * operation confirmed with it waits for its own transaction (confirm/pccheck/user answers its state).
 */
public class DocumentsArea implements Area {

    /** Statuses the area moves documents through, as the app reads them (it goes on from a signature answered 6). */
    public static final int SAVED = 3, SIGNED = 6, SENT = 1, REVOKED = 11;

    public static class Doc {
        public String id, type;
        public int status;
        public final Map<String, String> fields = new LinkedHashMap<>();
        byte[] dataForSign;
        String code;
        /** The signature the app sent (Base64), null while unsigned. */
        public String signature;
        /** Asked to be signed and sent (SIGN_GO): the bank sends it once it is signed. */
        boolean go;
        /** The action of the put its controls held back until the user goes on (FORCE), or null. */
        String held;
        /** The PayControl transaction of its signing, or null. */
        ElbeTorArea.Transaction payControl;
    }

    public static class Template {
        public String id, type, name;
        public final Map<String, String> fields = new LinkedHashMap<>();
    }

    public final Map<String, Doc> documents = new LinkedHashMap<>();
    public final Map<String, Template> templates = new LinkedHashMap<>();
    /** Every confirmation code sent to the user, newest last. */
    public final List<String> outbox = new CopyOnWriteArrayList<>();
    /** The documents asked to be signed together (MULTI_SIGN, MULTI_SIGN_GO) until they are. */
    private final List<Doc> chosen = new ArrayList<>();
    /** Where the app said an operation is made from ("latitude,longitude"), newest last. */
    public final List<String> locations = new CopyOnWriteArrayList<>();
    /** Whether the bank allows operations from where the user is. */
    public volatile boolean locationAllowed = true;
    /** The code the user's eToken shows now, or null while none was asked for. */
    public volatile String etokenCode;
    public int attempts = 3;
    /** Document types that may be revoked with a cancellation request. */
    public final List<String> revocable = new ArrayList<>(List.of("PaymentOrder"));
    public String phone = "+79990000000";
    private static final List<String> MINE = List.of("templateheaders", "deletetemplate", "Available", "put",
            "permissiontoprocess", "complete", "verifysign", "uids", "removesign", "savetemplate", "senddoc", "gettemplate");
    private String operationCode;
    /** The PayControl transaction confirming the operation, or null. */
    private ElbeTorArea.Transaction operationTransaction;
    private final Random random = new Random();
    private int lastId = 100;

    @Override
    public String[][] kinds() {
        return new String[][]{
                {"document", "alldocs", "headers", "1.0"}, {"document", "all", "templateheaders", "1.0"},
                {"document", "CancellationRequest", "Available", "1.0"}, {"document", "CancellationRequest", "get", "1.0"},
                {"document", "PaymentOrder", "gettemplate", "1.0"},
                {"check", "geolocation", "", "1.0"}, {"dictionary", "confirmcryptoprofile", "getdict", "1.0"},
                {"confirm", "start", "user", "1.0"}, {"confirm", "check", "user", "1.0"},
                {"confirm", "pccheck", "user", "1.0"}};
    }

    @Override
    public synchronized String answer(Request request, BankServer server) throws Exception {
        String t = request.type(), n = request.name(), c = request.context();
        if (request.document == null || !(t.equals("document") || request.is("check", "geolocation", "")
                || request.is("confirm", "start", "user") || request.is("confirm", "check", "user")
                || request.is("confirm", "pccheck", "user")
                || request.is("dictionary", "confirmcryptoprofile", "getdict"))) {
            return null;
        }
        if (t.equals("document") && !(MINE.contains(c) || c.equals("headers") && n.equals("alldocs")
                || c.equals("get") && (n.equals("CancellationRequest") || n.equals("PaymentOrder")))) {
            return null;
        }
        if (!server.isSignedIn(request)) {
            return BankServer.error("S103", "The session has expired");
        }
        if (t.equals("check")) {
            locations.add(param(request, "la") + "," + param(request, "lo"));
            return "<A v=\"1.0\"><s v=\"" + (locationAllowed ? 1 : 0) + "\"/></A>";
        }
        if (t.equals("dictionary")) {
            return "<A v=\"1.0\">" + keys(server) + "</A>";
        }
        if (t.equals("confirm")) {
            return confirm(request, server);
        }
        switch (c) {
            case "headers":
                return listAll(request);
            case "templateheaders":
                return listTemplates(request);
            case "deletetemplate":
                return templates.remove(param(request, "a")) != null ? "<A v=\"1.0\"><s v=\"1\"/></A>"
                        : BankServer.error("P704", "No such template");
            case "Available":
                Doc revoked = documents.get(param(request, "a"));
                return "<A v=\"1.0\"><F v=\"" + (revoked != null && revocable.contains(param(request, "b"))
                        && revoked.status == SENT ? 1 : 0) + "\"/></A>";
            case "get":
                Doc doc = documents.get(param(request, "i"));
                return doc == null ? BankServer.error("P704", "No such document") : "<A v=\"1.0\">" + fields(doc) + "</A>";
            case "gettemplate":
                Template used = templates.get(param(request, "i"));
                if (used == null) {
                    return BankServer.error("P704", "No such template");
                }
                StringBuilder text = new StringBuilder("<A v=\"1.0\">");
                used.fields.forEach((name, value) -> text.append("<f n=\"").append(BankServer.escape(name))
                        .append("\" v=\"").append(BankServer.escape(value)).append("\"/>"));
                return text.append("</A>").toString();
            case "put":
                return put(request, n, server);
            case "permissiontoprocess":
                return send(documents.get(field(request, "BankRecordID")));
            case "complete":
                return status(documents.get(param(request, "a")), SENT);
            case "verifysign":
                Doc verified = documents.get(field(request, "BankRecordID"));
                if (verified == null || verified.signature == null) {
                    return BankServer.error("P704", "The document is not signed");
                }
                return "<A v=\"1.0\"><D>Signed with the SMS code sent to " + phone + ": signature valid</D></A>";
            case "uids":
                Doc unsigned = documents.get(param(request, "i"));
                return unsigned == null || unsigned.signature == null ? "<A v=\"1.0\"/>"
                        : "<A v=\"1.0\"><K u=\"sms-1\" p=\"SMS " + phone + "\" t=\"1\"/></A>";
            case "removesign":
                Doc doc2 = documents.get(param(request, "i"));
                if (doc2 == null || doc2.status != SIGNED) {
                    return BankServer.error("P704", "The signature cannot be removed in this status");
                }
                doc2.signature = null;
                doc2.status = SAVED;
                return answerF(doc2, "");
            case "savetemplate":
                return saveTemplate(request, n);
            case "senddoc":
                Doc printed = documents.get(param(request, "i"));
                if (printed == null) {
                    return BankServer.error("P704", "No such document");
                }
                String form = "%PDF-1.4\n% " + printed.type + " " + printed.fields.get("DocumentNumber") + "\n";
                boolean image = request.element("a") != null && "1".equals(request.element("a").getAttribute("i"));
                return "<A v=\"1.0\"><s v=\"1\" l=\"" + Base64.getEncoder().encodeToString(image ? page() : form.getBytes(StandardCharsets.UTF_8))
                        + "\" f=\"" + printed.type + "_" + printed.id + (image ? ".png" : ".pdf") + "\"/></A>";
            default:
                return null;
        }
    }

    private String confirm(Request request, BankServer server) {
        ElbeTorArea payControl = server.area(ElbeTorArea.class);
        if ("pccheck".equals(request.name())) {
            return operationTransaction == null ? BankServer.error("P704", "No PayControl confirmation was started")
                    : payControl.pcAnswer(operationTransaction);
        }
        if ("start".equals(request.name()) && payControl.keys.containsKey(param(request, "u"))) {
            operationTransaction = payControl.start("confirm", param(request, "u"), "", param(request, "u"),
                    "Confirmation of operation " + param(request, "operType"));
            return "<A v=\"1.0\"><PC r=\"1\" trid=\"" + operationTransaction.id + "\"/></A>";
        }
        SecurityArea.Signature token = eToken(server, param(request, "u"));
        if ("start".equals(request.name()) && token != null) {
            operationCode = tokenCode();
            return "<A v=\"1.0\"><p f=\"" + BankServer.escape(token.number) + "\"/></A>";
        }
        if ("start".equals(request.name())) {
            operationCode = newCode();
            return "<A v=\"1.0\"><S v=\"" + phone + "\"/><p a=\"" + phone + "\" b=\"1\" h=\"1\" u=\""
                    + BankServer.escape(param(request, "u")) + "\"/></A>";
        }
        boolean ok = operationCode != null && operationCode.equals(param(request, "c"));
        return codeAnswer(ok, "");
    }

    /** Whether the code was right; ref names the checked code in the signature an eToken then makes. */
    private String codeAnswer(boolean ok, String ref) {
        if (ok) {
            return "<A v=\"1.0\"><S v=\"1\" z=\"0\" i=\"" + ref + "\"/><c all=\"1\" success=\"1\"/></A>";
        }
        attempts = Math.max(0, attempts - 1);
        return attempts == 0 ? BankServer.error("P302", "No attempts left")
                : "<A v=\"1.0\"><S v=\"0\" p=\"" + attempts + "\"/></A>";
    }

    private String put(Request request, String type, BankServer server) throws Exception {
        Element action = request.element("RequestedAction");
        String mode = action == null ? "SAVE" : action.getAttribute("v");
        String ref = action == null ? "" : action.getAttribute("DocID");
        Doc doc = documents.get(ref.startsWith("T") ? ref.substring(1) : ref);
        switch (mode) {
            case "MULTI_SIGN":
            case "MULTI_SIGN_GO":
                // Several documents at once (a id): how many may be signed and the user's SMS key.
                chosen.clear();
                NodeList asked = request.document.getElementsByTagName("a");
                for (int i = 0; i < asked.getLength(); i++) {
                    Doc one = documents.get(((Element) asked.item(i)).getAttribute("id"));
                    if (one != null && one.status == SAVED) {
                        one.go = "MULTI_SIGN_GO".equals(mode);
                        chosen.add(one);
                    }
                }
                return "<A v=\"1.0\"><C all=\"" + asked.getLength() + "\" success=\"" + chosen.size() + "\" fail=\""
                        + (asked.getLength() - chosen.size()) + "\"/><K u=\"sms-1\" p=\"" + phone + "\" t=\"1\"/></A>";
            case "MULTI_DATA_FOR_SIGN":
                // One code for them all; the data each is signed over (d id).
                String shared = newCode();
                StringBuilder all = new StringBuilder("<A v=\"1.0\"><S v=\"" + phone + "\"/><p a=\"" + phone
                        + "\" b=\"multi\" h=\"1\" i=\"SHA-256\" j=\"SCHNORR\" k=\"0\" l=\"0\" u=\"sms-1\"/>");
                for (Doc one : chosen) {
                    one.code = shared;
                    one.dataForSign = fields(one).getBytes(StandardCharsets.UTF_8);
                    all.append("<d id=\"").append(one.id).append("\">")
                            .append(Base64.getEncoder().encodeToString(one.dataForSign)).append("</d>");
                }
                return all.append("</A>").toString();
            case "MULTI_CHECKCODE":
                Element given = request.element("c");
                return codeAnswer(!chosen.isEmpty() && chosen.get(0).code != null && given != null
                        && codeMatches(chosen.get(0).code, given.getTextContent()), "");
            case "MULTI_SIGNATURE":
                NodeList signs = request.document.getElementsByTagName("sign");
                int signed = 0, sent = 0;
                for (int i = 0; i < signs.getLength(); i++) {
                    Element one = (Element) signs.item(i);
                    Doc signedDoc = documents.get(one.getAttribute("id"));
                    if (chosen.contains(signedDoc) && verify(signedDoc, new String(Base64.getDecoder().decode(
                            one.getTextContent().trim()), StandardCharsets.UTF_8))) {
                        signedDoc.signature = one.getTextContent();
                        signedDoc.status = signedDoc.go ? SENT : SIGNED;
                        signedDoc.code = null;
                        signed++;
                        sent += signedDoc.go ? 1 : 0;
                    }
                }
                chosen.clear();
                return "<A v=\"1.0\"><c all=\"" + signs.getLength() + "\" success=\"" + signed + "\" fail=\"" + (signs.getLength() - signed)
                        + "\" signed=\"" + signed + "\" unsigned=\"" + (signs.getLength() - signed) + "\" send=\"" + sent
                        + "\" unsend=\"" + (signed - sent) + "\"/></A>";
            case "FORCE":
                // The put its controls held goes on: a signing one is answered with the signing tools.
                return doc == null ? BankServer.error("P704", "No such document")
                        : answerF(doc, doc.held != null && signs(doc.held) ? keys(server) : "");
            case "DATAFORSIGN":
                if (doc == null) {
                    return BankServer.error("P704", "No such document");
                }
                Element tool = request.element("u");
                String key = tool == null ? "" : tool.getTextContent();
                if (server.area(ElbeTorArea.class).keys.containsKey(key)) {
                    // The key's owner confirms the data in PayControl; once confirmed the bank keeps it signed.
                    doc.dataForSign = fields(doc).getBytes(StandardCharsets.UTF_8);
                    ElbeTorArea.Transaction signing = server.area(ElbeTorArea.class).start("sign", key, "", key,
                            new String(doc.dataForSign, StandardCharsets.UTF_8));
                    Doc waiting = doc;
                    signing.confirmed = () -> {
                        waiting.signature = signing.id;
                        waiting.status = waiting.go ? SENT : SIGNED;
                    };
                    doc.payControl = signing;
                    return "<A v=\"1.0\"><PC r=\"1\" trid=\"" + signing.id + "\"/></A>";
                }
                SecurityArea.Signature token = eToken(server, key);
                doc.code = token != null ? tokenCode() : newCode();
                doc.dataForSign = fields(doc).getBytes(StandardCharsets.UTF_8);
                String data = "<d>" + Base64.getEncoder().encodeToString(doc.dataForSign) + "</d></A>";
                if (token != null) {
                    return "<A v=\"1.0\"><p f=\"" + BankServer.escape(token.number) + "\" h=\"1\" i=\"SHA-256\" j=\"SCHNORR\" k=\"0\" l=\"0\"/>" + data;
                }
                return "<A v=\"1.0\"><S v=\"" + phone + "\"/><p a=\"" + phone + "\" b=\"" + doc.id + "\" h=\"1\" i=\"SHA-256\""
                        + " j=\"SCHNORR\" k=\"0\" l=\"0\" u=\"sms-1\"/>" + data;
            case "PC_INTERNAL_CHECK":
                // The app confirmed the signing's transaction with its key: signed only if PayControl has it confirmed.
                if (doc == null || doc.payControl == null || doc.payControl.state != 1) {
                    return BankServer.error("P704", "PayControl has no confirmation of the signing");
                }
                return "<A v=\"1.0\"><f s=\"" + doc.status + "\" n=\"" + doc.fields.get("DocumentNumber") + "\" i=\"" + doc.id + "\"/></A>";
            case "CHECKCODE":
                Element code = request.element("c");
                return codeAnswer(doc != null && doc.code != null && code != null && codeMatches(doc.code, code.getTextContent()),
                        doc == null ? "" : doc.id);
            case "SIGNATURE":
                Element sign = request.element("sign");
                if (doc == null || sign == null || !verify(doc, new String(Base64.getDecoder().decode(sign.getTextContent().trim()),
                        StandardCharsets.UTF_8))) {
                    return BankServer.error("P704", "The signature does not verify");
                }
                doc.signature = sign.getTextContent();
                doc.status = doc.go ? SENT : SIGNED;
                doc.code = null;
                return "<A v=\"1.0\"><f s=\"" + doc.status + "\" n=\"" + doc.fields.get("DocumentNumber") + "\" i=\"" + doc.id + "\"/></A>";
            default:
                break;
        }
        NodeList list = request.document.getElementsByTagName("p");
        for (int i = 0; i < list.getLength(); i++) {
            Element p = (Element) list.item(i);
            if (type.equals("PaymentOrder") && p.getAttribute("n").equals("PayerAccount") && p.getAttribute("v").isEmpty()) {
                return BankServer.error("P704", "The payer account is not filled in");
            }
            if (type.equals("PaymentOrder") && p.getAttribute("n").equals("ReceiverAccount") && p.getAttribute("v").isEmpty()) {
                return BankServer.error("P704", "The receiver account is not filled in");
            }
        }
        String saved = action == null ? "" : action.getAttribute("SavedDocID");
        String id = !saved.isEmpty() ? saved : field(request, "BankRecordID");
        doc = id.isEmpty() ? null : documents.get(id);
        if (doc == null) {
            doc = new Doc();
            doc.id = String.valueOf(++lastId);
            doc.type = type;
            documents.put(doc.id, doc);
        }
        if (doc.status == SENT || doc.status == REVOKED) {
            return BankServer.error("P704", "The document cannot be changed in this status");
        }
        for (int i = 0; i < list.getLength(); i++) {
            Element p = (Element) list.item(i);
            if (p.hasAttribute("n")) {
                doc.fields.put(p.getAttribute("n"), p.getAttribute("v"));
            }
        }
        doc.fields.put("BankRecordID", doc.id);
        String number = doc.fields.get("DocumentNumber");
        doc.fields.put("DocumentNumber", number == null || number.isEmpty() ? doc.id : number);
        if (doc.status == 0 || "SAVE".equals(mode)) {
            doc.status = SAVED;
            doc.signature = null;
        }
        doc.go = "SIGN_GO".equals(mode);
        if ("SEND_NO_SIGN".equals(mode)) {
            doc.status = SENT;
        }
        String templateName = field(request, "TemplateName").trim();
        if ("1".equals(field(request, "SaveTemplate")) && !templateName.isEmpty()) {
            // Saved with "Save as a template" on: a template of that name (the one of its type so named) from it.
            keepTemplate(templates.values().stream().filter(kept -> type.equals(kept.type) && templateName.equals(kept.name))
                    .findFirst().orElse(null), templateName, doc, type);
        }
        String warning = type.equals("PaymentOrder") ? overdraft(doc, server) : null;
        doc.held = warning == null ? null : mode;
        if (warning != null) {
            return answerF(doc, "<C ce=\"0\">" + BankServer.escape(warning) + "</C>");
        }
        return answerF(doc, signs(mode) ? keys(server) : "");
    }

    /** Whether a put of this action goes on to signing (the answer then carries the user's signing tools). */
    private static boolean signs(String mode) {
        return mode.startsWith("SIGN") || "ACCEPTSIGN".equals(mode) || "CONFIRM".equals(mode);
    }

    /** The bank's control of an order's amount: a warning when it is more than its payer account has available, else null. */
    private static String overdraft(Doc doc, BankServer server) {
        for (AccountsArea.Account account : server.area(AccountsArea.class).accounts) {
            String amount = doc.fields.getOrDefault("Amount", "");
            if (account.number.equals(doc.fields.get("PayerAccount")) && amount.matches("[0-9]+(\\.[0-9]*)?")
                    && Double.parseDouble(amount) > account.available) {
                return "The amount is more than the " + account.available + " available on account " + account.number;
            }
        }
        return null;
    }

    private String send(Doc doc) {
        if (doc == null || doc.status != SIGNED) {
            return BankServer.error("P704", "Only a signed document can be sent");
        }
        doc.status = SENT;
        return answerF(doc, "");
    }

    private String status(Doc doc, int status) {
        if (doc == null) {
            return BankServer.error("P704", "No such document");
        }
        doc.status = status;
        return "<A v=\"1.0\"><s v=\"1\"/></A>";
    }

    private String answerF(Doc doc, String keys) {
        doc.fields.put("Status", String.valueOf(doc.status));
        return "<A v=\"1.0\"><F s=\"" + doc.status + "\" n=\"" + BankServer.escape(doc.fields.get("DocumentNumber"))
                + "\" i=\"" + doc.id + "\" d=\"T" + doc.id + "\"/>"
                + keys + "</A>";
    }

    /**
     * The user's signing tools, to sign or confirm with (the PayControl keys registered among
     * them): the default one once chosen, else all of them; a user with none has the code sent by SMS.
     */
    private String keys(BankServer server) {
        SecurityArea security = server.area(SecurityArea.class);
        StringBuilder keys = new StringBuilder();
        for (SecurityArea.Signature tool : security.signatures) {
            if (security.defaultSignature == null || tool.id.equals(security.defaultSignature)) {
                keys.append("<K u=\"").append(BankServer.escape(tool.id)).append("\" p=\"").append(BankServer.escape(tool.name))
                        .append("\" n=\"6\" t=\"").append(tool.type).append("\"/>");
            }
        }
        for (String key : server.area(ElbeTorArea.class).keys.keySet()) {
            if (security.defaultSignature == null || key.equals(security.defaultSignature)) {
                key = BankServer.escape(key);
                keys.append("<K u=\"").append(key).append("\" p=\"PayControl\" n=\"6\" t=\"4\" k=\"").append(key).append("\"/>");
            }
        }
        return keys.length() > 0 ? keys.toString() : "<K u=\"sms-1\" p=\"SMS " + phone + "\" n=\"6\" t=\"1\"/>";
    }

    /** The user's eToken of that id, or null (the code then goes by SMS). */
    private static SecurityArea.Signature eToken(BankServer server, String id) {
        for (SecurityArea.Signature tool : server.area(SecurityArea.class).signatures) {
            if (tool.id.equals(id) && "3".equals(tool.type)) {
                return tool;
            }
        }
        return null;
    }

    private String saveTemplate(Request request, String type) {
        Element p = request.element("p");
        Doc doc = p == null ? null : documents.get(p.getAttribute("a"));
        String name = p == null ? "" : p.getAttribute("n").trim();
        // A kept template named by i without a document is renamed.
        Template template = p == null ? null : templates.get(p.getAttribute("i"));
        if (doc == null && template == null || name.isEmpty()) {
            return "<A v=\"1.0\"><S v=\"0\"/></A>";
        }
        keepTemplate(template, name, doc, type);
        return "<A v=\"1.0\"><S v=\"1\"/></A>";
    }

    /** Keeps the template (a new one when null) under this name, with the document's fields when one is given. */
    private void keepTemplate(Template template, String name, Doc doc, String type) {
        if (template == null) {
            template = new Template();
            template.id = "TPL" + (++lastId);
            templates.put(template.id, template);
        }
        template.name = name;
        if (doc != null) {
            template.type = type;
            template.fields.putAll(doc.fields);
        }
    }

    /** The templates of the document types asked ({@code <t n/>}), all when none is asked. */
    private String listTemplates(Request request) {
        List<String> types = new ArrayList<>();
        NodeList asked = request.document.getElementsByTagName("t");
        for (int i = 0; i < asked.getLength(); i++) {
            types.add(((Element) asked.item(i)).getAttribute("n"));
        }
        StringBuilder answer = new StringBuilder("<A v=\"1.0\"><ds l=\"1\">");
        for (Template template : templates.values()) {
            if (!types.isEmpty() && !types.contains(template.type)) {
                continue;
            }
            answer.append("<d>");
            Map<String, String> all = new LinkedHashMap<>(template.fields);
            all.put("TemplateType", template.type);
            all.put("TemplateName", template.name);
            all.put("BankRecordID", template.id);
            for (Map.Entry<String, String> field : all.entrySet()) {
                answer.append("<f n=\"").append(BankServer.escape(field.getKey())).append("\" v=\"")
                        .append(BankServer.escape(field.getValue())).append("\"/>");
            }
            answer.append("</d>");
        }
        return answer.append("</ds></A>").toString();
    }

    /**
     * The documents of the asked types ({@code <t n/>}), of the asked statuses when any
     * ({@code <a s/>}), in groups by their date.
     */
    private String listAll(Request request) {
        List<String> types = new ArrayList<>(), statuses = new ArrayList<>();
        NodeList asked = request.document.getElementsByTagName("t");
        for (int i = 0; i < asked.getLength(); i++) {
            types.add(((Element) asked.item(i)).getAttribute("n"));
        }
        asked = request.document.getElementsByTagName("a");
        for (int i = 0; i < asked.getLength(); i++) {
            statuses.add(((Element) asked.item(i)).getAttribute("s"));
        }
        Map<String, StringBuilder> byDate = new LinkedHashMap<>();
        for (Doc doc : documents.values()) {
            if (types.contains(doc.type) && (statuses.isEmpty() || statuses.contains(String.valueOf(doc.status)))) {
                String date = doc.fields.getOrDefault("DocumentDate", "");
                date = date.matches("\\d+") ? new java.text.SimpleDateFormat("dd.MM.yyyy").format(new java.util.Date(Long.parseLong(date))) : date;
                byDate.computeIfAbsent(date, k -> new StringBuilder()).append("<D type=\"").append(doc.type).append("\">")
                        .append(fields(doc)).append("</D>");
            }
        }
        StringBuilder answer = new StringBuilder("<A v=\"1.0\">");
        for (Map.Entry<String, StringBuilder> group : byDate.entrySet()) {
            answer.append("<M n=\"").append(BankServer.escape(group.getKey())).append("\">").append(group.getValue()).append("</M>");
        }
        return answer.append("</A>").toString();
    }

    private static String fields(Doc doc) {
        StringBuilder text = new StringBuilder();
        doc.fields.put("Status", String.valueOf(doc.status));
        for (Map.Entry<String, String> field : doc.fields.entrySet()) {
            text.append("<f n=\"").append(BankServer.escape(field.getKey())).append("\" v=\"")
                    .append(BankServer.escape(field.getValue())).append("\"/>");
        }
        return text.toString();
    }

    /** The print form asked as an image: a blank page. */
    private static byte[] page() throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(210, 297, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        return png.toByteArray();
    }

    /** A code the user's eToken shows, sent nowhere. */
    private String tokenCode() {
        etokenCode = String.format("%06d", random.nextInt(1000000));
        attempts = 3;
        return etokenCode;
    }

    private String newCode() {
        String code = String.format("%06d", random.nextInt(1000000));
        outbox.add(code);
        attempts = 3;
        return code;
    }

    private static String param(Request request, String name) {
        Element p = request.element("p");
        return p == null ? "" : p.getAttribute(name);
    }

    /** The value of a document field {@code <p n="name" v="..."/>}, "" when absent. */
    private static String field(Request request, String name) {
        NodeList list = request.document.getElementsByTagName("p");
        for (int i = 0; i < list.getLength(); i++) {
            Element p = (Element) list.item(i);
            if (name.equals(p.getAttribute("n"))) {
                return p.getAttribute("v");
            }
        }
        return "";
    }

    private static BigInteger hash(byte[]... parts) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        for (byte[] part : parts) {
            digest.update(part);
        }
        return new BigInteger(1, digest.digest());
    }

    private static BigInteger publicKey(String code) throws Exception {
        BigInteger x = hash(("key|" + code).getBytes(StandardCharsets.UTF_8)).mod(Q.subtract(BigInteger.ONE)).add(BigInteger.ONE);
        return G.modPow(x, P);
    }

    /** A plain code, or a signing session whose public key is the one of the issued code. */
    /** A code as the app signs it for a bank that asks for signed codes (Base64 of the signature block), keyed by the issued code. */
    static boolean signedWith(String issued, String sent) {
        try {
            String[] lines = new String(Base64.getDecoder().decode(sent), StandardCharsets.UTF_8).split("\n");
            return lines.length == 9 && codeMatches(issued, lines[8]);
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean codeMatches(String issued, String sent) throws Exception {
        String[] session = sent.split(";");
        return session.length == 6 ? new BigInteger(session[2], 16).equals(publicKey(issued)) : issued.equals(sent.trim());
    }

    /**
     * The signature block: version, type, uid, code id, timestamp, hash algorithm, e, s, session.
     * It verifies when the session's key is the issued code's and g^s * y^-e gives back e over
     * the hash of the data given out.
     */
    private static boolean verify(Doc doc, String block) throws Exception {
        String[] lines = block.split("\n");
        if (lines.length != 9 || doc.dataForSign == null || doc.code == null || !codeMatches(doc.code, lines[8])) {
            return false;
        }
        BigInteger y = publicKey(doc.code);
        BigInteger e = new BigInteger(lines[6], 16), s = new BigInteger(lines[7], 16);
        byte[] digest = hash(doc.dataForSign, ("|" + lines[2] + "|" + lines[3] + "|" + lines[4]).getBytes(StandardCharsets.UTF_8))
                .toByteArray();
        BigInteger r = G.modPow(s, P).multiply(y.modPow(Q.subtract(e), P)).mod(P);
        return hash(r.toByteArray(), digest).mod(Q).equals(e);
    }
}
