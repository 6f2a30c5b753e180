package bankserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The SBP (fast payments) area of the stand-in bank server: the operations through SBP of the
 * customers' accounts, listed by day (dictionary statementdocsbyday/sbp) as groups
 * {@code <M n="day" c="income" d="outcome">} of operations {@code <D .../>}, the day sums computed
 * from the operations listed. A request names the customer (g), the direction (t: 0 outgoing,
 * 1 incoming, 2 all), a status (st), an operation (idoper, found whatever the direction: a refund's sheet asks
 * for its operation with the default t 0) and accounts ({@code <a a="number"/>}).
 * The customers' sale points (dictionary tsp/getdict), found by a text in their name or address.
 * The analytics of the same operations (of the status asked, p status): the money in and out by day
 * (statementgraph40/sbp, rows {@code <d t="day in ms" c="in" d="out"/>}) and, for one direction (t 1 in, 0 out), the sums by
 * counterparty (pam), largest first (sbp/analytic, rows {@code <d n o s/>}); a phone number asked (ph) keeps those of that
 * number (n).
 * The SBP documents (payments SystemFastPay, refunds SystemFastPayBack, QR code petitions
 * SystemFastPayQR) are those the documents area keeps, as the app saved them: listed by day
 * (document/<type>/sbpheadersbyday, {@code <M n="day"><D type><f n v/>...</D></M>}, filtered by the
 * statuses {@code <a s/>}, a QR code petition's type {@code <f qrType/>} and a transfer's phone number {@code <f phone/>},
 * ReceiverID) and read one by one
 * (document/<type>/get, p i, {@code <d><f n v/>...</d>}). A transfer or refund
 * sent to the bank is carried out (status 43) when the SBP documents are next listed. A QR code petition sent
 * to the bank is registered when the QR codes or the SBP documents are next listed: it gets its code's id,
 * payload and creation time and the status of an active code (10); the QR codes (document/sfpqr/headers)
 * are the petitions in the asked statuses, by day ({@code <m n><d><f n v/>...</d></m>}), narrowed by the filter
 * {@code <f qrType type st/>}: the code's type, with or without an amount, its state. An active code is renamed
 * (dictionary/rename/qr, p i n) and its image is the QR code of its payload, a PNG in Base64
 * (document/qr/attachment, p a; {@code <a type="1">}).
 * The banks taking part in SBP (dictionary bankssbp/getdict, p d p), found by a text in their name
 * or BIC, as rows {@code <r idmemsbp namemem bic/>}, all on the first page.
 * The payee check (get/pam/sfp, p id): the payee the bank holds for the phone number (ReceiverID)
 * of the saved transfer, or for a refund the payer of the operation it refunds (RefOperationID), as {@code <f pam inn diffResult="2"/>} (2: the user confirms the payee shown),
 * kept on the transfer (ReceiverPAM, ReceiverINN); an unknown number is an error.
 */
public class SbpArea implements Area {

    /** An operation through SBP: its customer, day, direction and the attributes the list sends. */
    public static class Operation {
        public final String customerId;
        public final String day;
        public final boolean incoming;
        /** The {@code <D>} attributes: operid, a (account), p (amount), s (status), t (time, ms), nam, pam ... */
        public final Map<String, String> fields = new LinkedHashMap<>();

        /** Made on its day at the time of day it is made (UTC). */
        public Operation(String customerId, String day, boolean incoming) {
            this.customerId = customerId;
            this.day = day;
            this.incoming = incoming;
            fields.put("t", String.valueOf(LocalDate.parse(day, DAY).atTime(LocalTime.now(ZoneOffset.UTC))
                    .toInstant(ZoneOffset.UTC).toEpochMilli()));
        }

        public Operation with(String name, String value) {
            fields.put(name, value);
            return this;
        }
    }

    /** A sale point registered in SBP: its customer and the attributes the list sends (idtsp, nametsp, add ...). */
    public static class SalePoint {
        public final String customerId;
        public final Map<String, String> fields = new LinkedHashMap<>();

        public SalePoint(String customerId) {
            this.customerId = customerId;
        }

        public SalePoint with(String name, String value) {
            fields.put(name, value);
            return this;
        }
    }

    /** The days operations are listed under. */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    /** The status of a QR code the bank registered and that can be paid by. */
    private static final int ACTIVE_QR = 10;
    /** The status of a transfer or refund the bank has carried out. */
    private static final int EXECUTED = 43;
    private static final List<String> SBP_TYPES = List.of("SystemFastPay", "SystemFastPayBack", "SystemFastPayQR");

    public final List<Operation> operations = new ArrayList<>();
    public final List<SalePoint> salePoints = new ArrayList<>();
    /** The banks taking part in SBP: member id → {name, BIC}. */
    public final Map<String, String[]> banks = new LinkedHashMap<>();
    /** The payees reachable through SBP: phone number → {masked name (PAM), INN}. */
    public final Map<String, String[]> payees = new LinkedHashMap<>();

    public SbpArea() {
        banks.put("100000000001", new String[]{"Bank A", "044525000"});
        banks.put("100000000002", new String[]{"Bank B", "044525001"});
    }

    @Override
    public String answer(Request request, BankServer server) throws Exception {
        boolean operations = request.is("dictionary", "statementdocsbyday", "sbp");
        boolean graph = request.is("dictionary", "statementgraph40", "sbp");
        boolean analytic = request.is("dictionary", "sbp", "analytic");
        boolean document = "document".equals(request.type()) && SBP_TYPES.contains(request.name())
                && ("sbpheadersbyday".equals(request.context()) || "get".equals(request.context()));
        boolean qrCodes = request.is("document", "sfpqr", "headers");
        boolean payee = request.is("get", "pam", "sfp");
        boolean rename = request.is("dictionary", "rename", "qr");
        boolean image = request.is("document", "qr", "attachment");
        boolean members = request.is("dictionary", "bankssbp", "getdict");
        if (!members && !rename && !image && !payee && !operations && !graph && !analytic && !document && !qrCodes && !request.is("dictionary", "tsp", "getdict")) {
            return null;
        }
        if (!server.isSignedIn(request)) {
            return BankServer.error("S103", "The session has expired");
        }
        if (rename || image) {
            Element p = request.element("p");
            DocumentsArea.Doc code = server.area(DocumentsArea.class).documents.get(p.getAttribute(rename ? "i" : "a"));
            if (code == null || code.status != ACTIVE_QR) {
                return BankServer.error("P704", "No such QR code");
            }
            if (rename) {
                code.fields.put("QrcName", p.getAttribute("n"));
                return "<A v=\"1.0\"><s v=\"1\"/></A>";
            }
            return "<A v=\"1.0\"><a type=\"1\">" + png(code.fields.get("Payload")) + "</a></A>";
        }
        if (payee) {
            DocumentsArea.Doc doc = server.area(DocumentsArea.class).documents.get(request.element("p").getAttribute("id"));
            String[] found = doc == null ? null : "SystemFastPayBack".equals(doc.type) ? payer(doc.fields.get("RefOperationID"))
                    : payees.get(doc.fields.get("ReceiverID"));
            if (found == null) {
                return BankServer.error("P705", "No payee with this phone number");
            }
            doc.fields.put("ReceiverPAM", found[0]);
            doc.fields.put("ReceiverINN", found[1]);
            return "<A v=\"1.0\"><f pam=\"" + esc(found[0]) + "\" inn=\"" + esc(found[1]) + "\" diffResult=\"2\"/></A>";
        }
        if (members) {
            return members(request.element("p"));
        }
        if (graph || analytic) {
            return analytics(request.element("p"), graph);
        }
        if (qrCodes) {
            return qrCodes(request.element("p"), server.area(DocumentsArea.class));
        }
        if ("document".equals(request.type())) {
            return documents(request, server.area(DocumentsArea.class));
        }
        return operations ? operationsByDay(request.element("p")) : salePoints(request.element("p"));
    }

    /** The QR code of the payload as a PNG image, in Base64. */
    static String png(String payload) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(payload, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** The payer (PAM, INN) of the incoming operation with that id, null if there is none. */
    private String[] payer(String operationId) {
        for (Operation operation : operations) {
            if (operation.incoming && operation.fields.get("operid").equals(operationId)) {
                return new String[]{operation.fields.get("pam"), operation.fields.getOrDefault("pinn", "")};
            }
        }
        return null;
    }

    /** The SBP banks whose name or BIC holds the text d, all on the first page. */
    private String members(Element p) {
        StringBuilder answer = new StringBuilder("<A v=\"1.0\"><ds l=\"1\"/>");
        String text = p.getAttribute("d").toLowerCase();
        for (Map.Entry<String, String[]> bank : banks.entrySet()) {
            if ("0".equals(p.getAttribute("p")) && (bank.getValue()[0] + " " + bank.getValue()[1]).toLowerCase().contains(text)) {
                answer.append(row("r", Map.of("idmemsbp", bank.getKey(), "namemem", bank.getValue()[0], "bic", bank.getValue()[1])));
            }
        }
        return answer.append("</A>").toString();
    }

    /** The customer's sale points whose name or address holds the text t, all on the first page. */
    private String salePoints(Element p) {
        StringBuilder answer = new StringBuilder("<A v=\"1.0\"><ds l=\"1\"/>");
        String text = p.getAttribute("t").toLowerCase();
        if ("0".equals(p.getAttribute("p"))) {
            for (SalePoint point : salePoints) {
                String seen = (point.fields.getOrDefault("nametsp", "") + " " + point.fields.getOrDefault("add", ""))
                        .toLowerCase();
                if (point.customerId.equals(p.getAttribute("g")) && seen.contains(text)) {
                    answer.append(row("r", point.fields));
                }
            }
        }
        return answer.append("</A>").toString();
    }

    private static String row(String tag, Map<String, String> fields) {
        StringBuilder row = new StringBuilder("<").append(tag);
        for (Map.Entry<String, String> field : fields.entrySet()) {
            row.append(' ').append(field.getKey()).append("=\"").append(esc(field.getValue())).append('"');
        }
        return row.append("/>").toString();
    }

    private String operationsByDay(Element p) {
        // Everything fits one page: later pages are empty.
        if (!"0".equals(p.getAttribute("p")) && !p.getAttribute("p").isEmpty()) {
            return "<A v=\"1.0\"/>";
        }
        List<String> accounts = new ArrayList<>();
        NodeList filters = p.getElementsByTagName("a");
        for (int i = 0; i < filters.getLength(); i++) {
            accounts.add(((Element) filters.item(i)).getAttribute("a"));
        }
        Map<String, List<Operation>> days = new LinkedHashMap<>();
        for (Operation operation : operations) {
            if (matches(operation, p, accounts)) {
                days.computeIfAbsent(operation.day, day -> new ArrayList<>()).add(operation);
            }
        }
        StringBuilder answer = new StringBuilder("<A v=\"1.0\">");
        for (Map.Entry<String, List<Operation>> day : days.entrySet()) {
            double income = 0;
            double outcome = 0;
            for (Operation operation : day.getValue()) {
                double amount = Double.parseDouble(operation.fields.getOrDefault("p", "0"));
                if (operation.incoming) {
                    income += amount;
                } else {
                    outcome += amount;
                }
            }
            answer.append("<M n=\"").append(esc(day.getKey())).append("\" c=\"").append(income)
                    .append("\" d=\"").append(outcome).append("\">");
            for (Operation operation : day.getValue()) {
                answer.append(row("D", operation.fields));
            }
            answer.append("</M>");
        }
        return answer.append("</A>").toString();
    }

    /** The SBP documents of the request's type by day, or the one it names. */
    private String documents(Request request, DocumentsArea area) {
        Element p = request.element("p");
        if ("get".equals(request.context())) {
            DocumentsArea.Doc doc = area.documents.get(p.getAttribute("i"));
            return doc == null ? BankServer.error("P704", "No such document") : "<A v=\"1.0\"><d>" + fields(doc) + "</d></A>";
        }
        List<String> statuses = new ArrayList<>();
        NodeList filters = p.getElementsByTagName("a");
        for (int i = 0; i < filters.getLength(); i++) {
            statuses.add(((Element) filters.item(i)).getAttribute("s"));
        }
        Element filter = (Element) p.getElementsByTagName("f").item(0);
        String qrType = filter == null ? "" : filter.getAttribute("qrType");
        String phone = filter == null ? "" : filter.getAttribute("phone");
        Map<String, StringBuilder> days = new LinkedHashMap<>();
        if ("0".equals(p.getAttribute("p"))) {
            for (DocumentsArea.Doc doc : area.documents.values()) {
                if (doc.status == DocumentsArea.SENT && SBP_TYPES.subList(0, 2).contains(doc.type)) {
                    doc.status = EXECUTED;
                }
                register(doc);
                if (doc.type.equals(request.name()) && (statuses.isEmpty() || statuses.contains(String.valueOf(doc.status)))
                        && (qrType.isEmpty() || qrType.equals(doc.fields.get("QrcType"))) && samePhone(phone, doc.fields.get("ReceiverID"))) {
                    days.computeIfAbsent(doc.fields.getOrDefault("DocumentDate", ""), day -> new StringBuilder())
                            .append("<D type=\"").append(doc.type).append("\">").append(fields(doc)).append("</D>");
                }
            }
        }
        StringBuilder answer = new StringBuilder("<A v=\"1.0\"><ds l=\"1\"/>");
        for (Map.Entry<String, StringBuilder> day : days.entrySet()) {
            answer.append("<M n=\"").append(esc(day.getKey())).append("\">").append(day.getValue()).append("</M>");
        }
        return answer.append("</A>").toString();
    }

    private String qrCodes(Element p, DocumentsArea area) {
        List<String> statuses = new ArrayList<>();
        NodeList filters = p.getElementsByTagName("a");
        for (int i = 0; i < filters.getLength(); i++) {
            statuses.add(((Element) filters.item(i)).getAttribute("s"));
        }
        Element filter = (Element) p.getElementsByTagName("f").item(0);
        Map<String, StringBuilder> days = new LinkedHashMap<>();
        for (DocumentsArea.Doc doc : area.documents.values()) {
            if (!"SystemFastPayQR".equals(doc.type)) {
                continue;
            }
            register(doc);
            if ("0".equals(p.getAttribute("p")) && statuses.contains(String.valueOf(doc.status)) && asked(doc, filter)) {
                days.computeIfAbsent(doc.fields.getOrDefault("DocumentDate", ""), day -> new StringBuilder())
                        .append("<d>").append(fields(doc)).append("</d>");
            }
        }
        StringBuilder answer = new StringBuilder("<A v=\"1.0\"><ds l=\"1\"/>");
        for (Map.Entry<String, StringBuilder> day : days.entrySet()) {
            answer.append("<m n=\"").append(esc(day.getKey())).append("\">").append(day.getValue()).append("</m>");
        }
        return answer.append("</A>").toString();
    }

    /**
     * Whether the code is of the filter's type (qrType), with an amount or without (type 1 or 0; 2
     * all) and, for a code no longer active, of its state (st: 01 expired, 02 not active).
     */
    private static boolean asked(DocumentsArea.Doc doc, Element filter) {
        boolean priced = doc.fields.getOrDefault("Amount", "").matches(".*[1-9].*");
        return filter == null || (filter.getAttribute("qrType").isEmpty() || filter.getAttribute("qrType").equals(doc.fields.get("QrcType")))
                && (!"0".equals(filter.getAttribute("type")) || !priced) && (!"1".equals(filter.getAttribute("type")) || priced)
                && (filter.getAttribute("st").isEmpty() || filter.getAttribute("st").equals(doc.fields.get("State")));
    }

    /** A QR code petition sent to the bank becomes an active code: its id, payload and creation time. */
    private static void register(DocumentsArea.Doc doc) {
        if ("SystemFastPayQR".equals(doc.type) && doc.status == DocumentsArea.SENT) {
            doc.status = ACTIVE_QR;
            doc.fields.put("QrcId", "AD" + doc.id);
            doc.fields.put("Payload", "sbp://qr/AD" + doc.id);
            doc.fields.put("DateTimeQRCreate", String.valueOf(System.currentTimeMillis()));
        }
    }

    /** The document's fields as {@code <f n v/>}, its status and id first. */
    private static String fields(DocumentsArea.Doc doc) {
        StringBuilder fields = new StringBuilder("<f n=\"Status\" v=\"" + doc.status + "\"/><f n=\"BankRecordID\" v=\"" + doc.id + "\"/>");
        for (Map.Entry<String, String> field : doc.fields.entrySet()) {
            if (!"Status".equals(field.getKey()) && !"BankRecordID".equals(field.getKey())) {
                fields.append("<f n=\"").append(esc(field.getKey())).append("\" v=\"").append(esc(field.getValue())).append("\"/>");
            }
        }
        return fields.toString();
    }

    /** The chosen operations' money by day (graph) or, for the request's direction, by counterparty. */
    private String analytics(Element p, boolean graph) {
        List<String> accounts = new ArrayList<>();
        NodeList filters = p.getElementsByTagName("a");
        for (int i = 0; i < filters.getLength(); i++) {
            accounts.add(((Element) filters.item(i)).getAttribute("a"));
        }
        Map<String, double[]> sums = new LinkedHashMap<>();
        for (Operation operation : operations) {
            boolean chosen = (p.getAttribute("g").isEmpty() || p.getAttribute("g").equals(operation.customerId))
                    && (accounts.isEmpty() || accounts.contains(operation.fields.get("a")))
                    && (p.getAttribute("status").isEmpty() || p.getAttribute("status").equals(operation.fields.get("s")))
                    && samePhone(p.getAttribute("ph"), operation.fields.get("n"))
                    && (graph || operation.incoming == "1".equals(p.getAttribute("t")));
            if (chosen) {
                String key = graph ? operation.day : operation.fields.getOrDefault("pam", "");
                sums.computeIfAbsent(key, k -> new double[2])[operation.incoming ? 0 : 1] +=
                        Double.parseDouble(operation.fields.getOrDefault("p", "0"));
            }
        }
        List<Map.Entry<String, double[]>> rows = new ArrayList<>(sums.entrySet());
        StringBuilder answer = new StringBuilder("<A v=\"1.0\">").append(graph ? "<ds>" : "<a>");
        if (!graph) {
            rows.sort((a, b) -> Double.compare(b.getValue()[0] + b.getValue()[1], a.getValue()[0] + a.getValue()[1]));
        }
        for (int i = 0; i < rows.size(); i++) {
            double[] sum = rows.get(i).getValue();
            if (graph) {
                answer.append("<d t=\"").append(LocalDate.parse(rows.get(i).getKey(), DAY).atStartOfDay(ZoneOffset.UTC)
                        .toInstant().toEpochMilli()).append("\" c=\"").append(sum[0]).append("\" d=\"").append(sum[1]);
            } else {
                answer.append("<d n=\"").append(esc(rows.get(i).getKey())).append("\" o=\"").append(i + 1)
                        .append("\" s=\"").append(sum[0] + sum[1]);
            }
            answer.append("\"/>");
        }
        return answer.append(graph ? "</ds>" : "</a>").append("</A>").toString();
    }

    private static boolean matches(Operation operation, Element p, List<String> accounts) {
        String customer = p.getAttribute("g");
        String direction = p.getAttribute("t");
        String status = p.getAttribute("st");
        String id = p.getAttribute("idoper");
        return (customer.isEmpty() || customer.equals(operation.customerId))
                && (!id.isEmpty() || !"0".equals(direction) || !operation.incoming)
                && (!id.isEmpty() || !"1".equals(direction) || operation.incoming)
                && (status.isEmpty() || status.equals(operation.fields.get("s")))
                && (id.isEmpty() || id.equals(operation.fields.get("operid")))
                && (accounts.isEmpty() || accounts.contains(operation.fields.get("a")));
    }

    /** Whether no number is asked or the kept one is that number, whatever its signs ("+7 ..." or "7..."). */
    private static boolean samePhone(String asked, String kept) {
        return asked.isEmpty() || kept != null && asked.replaceAll("\\D", "").equals(kept.replaceAll("\\D", ""));
    }

    private static String esc(String text) {
        return BankServer.escape(text);
    }

    @Override
    public String[][] kinds() {
        return new String[][]{
                {"dictionary", "statementdocsbyday", "sbp", "1.0"},
                {"dictionary", "tsp", "getdict", "1.0"},
                {"dictionary", "bankssbp", "getdict", "1.0"},
                {"dictionary", "statementgraph40", "sbp", "1.0"},
                {"dictionary", "sbp", "analytic", "1.0"},
                {"document", "SystemFastPay", "sbpheadersbyday", "1.0"},
                {"document", "SystemFastPayBack", "sbpheadersbyday", "1.0"},
                {"document", "SystemFastPayQR", "sbpheadersbyday", "1.0"},
                {"document", "sfpqr", "headers", "1.0"},
                {"get", "pam", "sfp", "1.0"},
                {"dictionary", "rename", "qr", "1.0"},
                {"document", "qr", "attachment", "1.0"},
                {"document", "SystemFastPay", "get", "1.0"},
                {"document", "SystemFastPayBack", "get", "1.0"},
                {"document", "SystemFastPayQR", "get", "1.0"},
        };
    }
}
