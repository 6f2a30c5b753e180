package bankserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Currency transfers: their list by day (document/CurTransfer/headersbyday, filtered by payer
 * account and status), one transfer with its deals, their operations, ground documents and
 * attachments (get), and an attachment's file (attachment). It answers from the transfers below,
 * which a test adds; everything is on the first page. A transfer's actions (sign, send, verify and
 * remove a signature, print) are the documents area's, answered on the transfer as its document;
 * the transfer keeps the status they leave.
 */
public class CurTransferArea implements Area {

    public static class Transfer {
        /** The bank record id, a number: the app also names the transfer by it (ID). */
        public final String id;
        /** Milliseconds. */
        public final long date;
        public int status = 1;
        /** The transfer's fields as the app reads them (PayerAccount, BenefName, AmountTrans ...). */
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final List<Deal> deals = new ArrayList<>();
        /** The transfer as the documents area acts on it (its signing state). */
        final DocumentsArea.Doc doc = new DocumentsArea.Doc();

        public Transfer(String id, long date, String payerAccount, double amount, String currency, String benefName) {
            this.id = id;
            this.date = date;
            fields.put("PayerAccount", payerAccount);
            fields.put("AmountTrans", String.valueOf(amount));
            fields.put("CurrTransISOCode", currency);
            fields.put("BenefName", benefName);
        }
    }

    /** A deal and its rows; each row's fields as the bank names them (Id, DealName, IsDealInBank, GrndDocType, Description, FileName ...). */
    public static class Deal {
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final List<Map<String, String>> operations = new ArrayList<>();
        public final List<Map<String, String>> groundDocs = new ArrayList<>();
        public final List<Map<String, String>> attachments = new ArrayList<>();
        /** Attachment files by attachment id. */
        public final Map<String, byte[]> files = new LinkedHashMap<>();

        public Deal(String id, String name) {
            fields.put("Id", id);
            fields.put("DealName", name);
        }

        public void attach(String id, String fileName, byte[] content) {
            Map<String, String> row = new LinkedHashMap<>();
            row.put("Id", id);
            row.put("DealId", fields.get("Id"));
            row.put("FileName", fileName);
            row.put("FileSize", String.valueOf(content.length));
            attachments.add(row);
            files.put(id, content);
        }
    }

    public final List<Transfer> transfers = new ArrayList<>();
    private static final List<String> ACTIONS = List.of("put", "permissiontoprocess", "verifysign", "uids", "removesign", "senddoc");

    @Override
    public String[][] kinds() {
        return new String[][]{{"document", "CurTransfer", "headersbyday", "1.0"}, {"document", "CurTransfer", "get", "1.0"},
                {"document", "CurTransfer", "attachment", "1.0"}};
    }

    @Override
    public synchronized String answer(Request request, BankServer server) throws Exception {
        if (request.document == null || !request.type().equals("document") || !"CurTransfer".equalsIgnoreCase(request.name())) {
            return null;
        }
        String c = request.context();
        if (!c.equals("headersbyday") && !c.equals("get") && !c.equals("attachment") && !ACTIONS.contains(c)) {
            return null;
        }
        if (!server.isSignedIn(request)) {
            return BankServer.error("S103", "The session has expired");
        }
        if (ACTIONS.contains(c)) {
            return act(request, server);
        }
        Element p = request.element("p");
        if (c.equals("headersbyday")) {
            return headersByDay(p);
        }
        Transfer transfer = find(p.getAttribute(c.equals("get") ? "i" : "a"));
        if (transfer == null) {
            return BankServer.error("P704", "No such transfer");
        }
        if (c.equals("get")) {
            StringBuilder answer = new StringBuilder("<A v=\"1.0\">").append(fields(transfer));
            for (Deal deal : transfer.deals) {
                answer.append(section("Deal", List.of(deal.fields)));
                answer.append(section("Operation", deal.operations));
                answer.append(section("GroundDoc", deal.groundDocs));
                answer.append(section("Attach", deal.attachments));
            }
            return answer.append("</A>").toString();
        }
        for (Deal deal : transfer.deals) {
            byte[] file = deal.files.get(p.getAttribute("c"));
            if (file != null) {
                return "<A v=\"1.0\">" + Base64.getEncoder().encodeToString(file) + "</A>";
            }
        }
        return BankServer.error("P704", "No such attachment");
    }

    /** The documents area answers the action with the transfers lent to it as its documents, in their statuses, for this request. */
    private String act(Request request, BankServer server) throws Exception {
        DocumentsArea area = server.area(DocumentsArea.class);
        synchronized (area) {
            Map<String, DocumentsArea.Doc> lent = new LinkedHashMap<>();
            for (Transfer t : transfers) {
                t.doc.id = t.id;
                t.doc.type = "CurTransfer";
                t.doc.status = t.status;
                t.doc.fields.putAll(all(t));
                lent.put(t.id, area.documents.put(t.id, t.doc));
            }
            try {
                return area.answer(request, server);
            } finally {
                for (Transfer t : transfers) {
                    t.status = t.doc.status;
                    if (lent.get(t.id) == null) {
                        area.documents.remove(t.id);
                    } else {
                        area.documents.put(t.id, lent.get(t.id));
                    }
                }
            }
        }
    }

    private Transfer find(String id) {
        for (Transfer t : transfers) {
            if (t.id.equals(id)) {
                return t;
            }
        }
        return null;
    }

    /** The transfers of the asked accounts (all without any) and statuses, newest day first. */
    private String headersByDay(Element p) {
        List<String> accounts = new ArrayList<>();
        List<String> statuses = new ArrayList<>();
        NodeList children = p.getElementsByTagName("*");
        for (int i = 0; i < children.getLength(); i++) {
            Element e = (Element) children.item(i);
            if (e.getTagName().equals("s")) {
                accounts.add(e.getAttribute("a"));
            } else if (e.getTagName().equals("a")) {
                statuses.add(e.getAttribute("s"));
            }
        }
        boolean firstPage = p.getAttribute("p").isEmpty() || "0".equals(p.getAttribute("p"));
        TreeMap<Long, List<Transfer>> days = new TreeMap<>((a, b) -> Long.compare(b, a));
        for (Transfer t : firstPage ? transfers : new ArrayList<Transfer>()) {
            if ((accounts.isEmpty() || accounts.contains(t.fields.get("PayerAccount")))
                    && (statuses.isEmpty() || statuses.contains(String.valueOf(t.status)))) {
                days.computeIfAbsent(t.date - Math.floorMod(t.date + TimeZone.getDefault().getOffset(t.date), 86400000L),
                        k -> new ArrayList<>()).add(t);
            }
        }
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        StringBuilder answer = new StringBuilder("<A v=\"1.0\"><ds l=\"1\"/>");
        for (Map.Entry<Long, List<Transfer>> day : days.entrySet()) {
            double total = 0;
            StringBuilder items = new StringBuilder();
            for (Transfer t : day.getValue()) {
                total += Double.parseDouble(t.fields.get("AmountTrans"));
                items.append("<D>").append(fields(t)).append("</D>");
            }
            answer.append("<M n=\"").append(format.format(new Date(day.getKey()))).append("\" c=\"").append(total).append("\">")
                    .append(items).append("</M>");
        }
        return answer.append("</A>").toString();
    }

    private static Map<String, String> all(Transfer t) {
        Map<String, String> all = new LinkedHashMap<>(t.fields);
        all.put("BankRecordID", t.id);
        all.put("ID", t.id);
        all.put("DocumentDate", String.valueOf(t.date));
        all.put("Status", String.valueOf(t.status));
        return all;
    }

    private static String fields(Transfer t) {
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, String> f : all(t).entrySet()) {
            out.append("<f n=\"").append(BankServer.escape(f.getKey())).append("\" v=\"").append(BankServer.escape(f.getValue()))
                    .append("\"/>");
        }
        return out.toString();
    }

    /** A section of rows: <f n="Deal"><ROW><field n v/>...</ROW></f>. */
    private static String section(String name, List<Map<String, String>> rows) {
        StringBuilder out = new StringBuilder("<f n=\"").append(name).append("\">");
        for (Map<String, String> row : rows) {
            out.append("<ROW>");
            for (Map.Entry<String, String> f : row.entrySet()) {
                out.append("<field n=\"").append(f.getKey()).append("\" v=\"").append(BankServer.escape(f.getValue())).append("\"/>");
            }
            out.append("</ROW>");
        }
        return out.append("</f>").toString();
    }
}
