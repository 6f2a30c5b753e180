package bankserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Invoices (OutgoingInvoice) and acts of work completed (ActWorkComplete) for the stand-in bank
 * server: listed by type from the documents the documents area keeps, and one served whole, each
 * with its goods lines; the document's sum is computed from its goods (price times quantity). A
 * saved invoice or act keeps the goods lines the app sent.
 */
public class InvoicesArea implements Area {

    /** One goods line: name, price, quantity, units and VAT type. */
    public static class Line {
        public final String name, units, ndsType;
        public final double price, amount;

        public Line(String name, double price, double amount, String units, String ndsType) {
            this.name = name;
            this.price = price;
            this.amount = amount;
            this.units = units;
            this.ndsType = ndsType;
        }
    }

    /** The goods lines of each document, by the document's id. */
    public final Map<String, List<Line>> goods = new LinkedHashMap<>();

    @Override
    public String answer(Request request, BankServer server) throws Exception {
        String n = request.name();
        if (!"document".equals(request.type()) || !n.equals("OutgoingInvoice") && !n.equals("ActWorkComplete")
                || !request.context().equals("headers") && !request.context().equals("get") && !request.context().equals("put")) {
            return null;
        }
        if (!server.isSignedIn(request)) {
            return BankServer.error("S103", "The session has expired");
        }
        DocumentsArea documents = server.area(DocumentsArea.class);
        Element p = request.element("p");
        synchronized (documents) {
            if (request.context().equals("put")) {
                return put(request, server, documents);
            }
            if (request.context().equals("get")) {
                DocumentsArea.Doc doc = documents.documents.get(p == null ? "" : p.getAttribute("i"));
                return doc == null || !doc.type.equals(n) ? BankServer.error("P704", "No such document")
                        : "<A v=\"1.0\">" + fields(doc) + "</A>";
            }
            String customer = p == null ? "" : p.getAttribute("g");
            StringBuilder answer = new StringBuilder("<A v=\"1.0\"><DS l=\"1\">");
            for (DocumentsArea.Doc doc : documents.documents.values()) {
                if (doc.type.equals(n) && (customer.isEmpty()
                        || customer.equals(doc.fields.getOrDefault("CustomerBankRecordID", customer)))) {
                    answer.append("<D>").append(fields(doc)).append("</D>");
                }
            }
            return answer.append("</DS></A>").toString();
        }
    }

    /**
     * The documents area saves the document's header; the goods rows it sent (row elements of
     * field cells) are kept here under the saved document's id, in place of those it had.
     */
    private String put(Request request, BankServer server, DocumentsArea documents) throws Exception {
        String answer = documents.answer(request, server);
        Matcher saved = Pattern.compile(" i=\"([^\"]+)\"").matcher(answer);
        NodeList rows = request.document.getElementsByTagName("row");
        if (saved.find() && rows.getLength() > 0) {
            List<Line> lines = new ArrayList<>();
            for (int i = 0; i < rows.getLength(); i++) {
                Map<String, String> cells = new LinkedHashMap<>();
                NodeList fields = ((Element) rows.item(i)).getElementsByTagName("field");
                for (int j = 0; j < fields.getLength(); j++) {
                    cells.put(((Element) fields.item(j)).getAttribute("n"), ((Element) fields.item(j)).getAttribute("v"));
                }
                lines.add(new Line(cells.get("Name"), Double.parseDouble(cells.get("Price")),
                        Double.parseDouble(cells.get("Amount")), cells.get("Units"), cells.get("NdsType")));
            }
            goods.put(saved.group(1), lines);
        }
        return answer;
    }

    private String fields(DocumentsArea.Doc doc) {
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, String> field : doc.fields.entrySet()) {
            if (!field.getKey().equals("DocSum") && !field.getKey().equals("Products")) {
                out.append(field(field.getKey(), field.getValue()));
            }
        }
        double sum = 0;
        StringBuilder rows = new StringBuilder();
        int row = 1;
        for (Line line : goods.getOrDefault(doc.id, new ArrayList<>())) {
            double lineSum = line.price * line.amount;
            sum += lineSum;
            rows.append("<ROW><FIELD n=\"TableRecordID\" v=\"").append(row++).append("\"/><FIELD n=\"Name\" v=\"")
                    .append(BankServer.escape(line.name)).append("\"/><FIELD n=\"Price\" v=\"").append(line.price)
                    .append("\"/><FIELD n=\"Amount\" v=\"").append(line.amount).append("\"/><FIELD n=\"Units\" v=\"")
                    .append(BankServer.escape(line.units)).append("\"/><FIELD n=\"NdsType\" v=\"")
                    .append(BankServer.escape(line.ndsType)).append("\"/><FIELD n=\"Sum\" v=\"").append(lineSum)
                    .append("\"/></ROW>");
        }
        return out + field("BankRecordID", doc.id) + field("Status", String.valueOf(doc.status))
                + field("DocSum", String.valueOf(sum)) + "<F n=\"Products\">" + rows + "</F>";
    }

    private static String field(String name, String value) {
        return "<F n=\"" + BankServer.escape(name) + "\" v=\"" + BankServer.escape(value) + "\"/>";
    }

    @Override
    public String[][] kinds() {
        return new String[][]{{"document", "OutgoingInvoice", "headers", "1.0"}, {"document", "OutgoingInvoice", "get", "1.0"},
                {"document", "ActWorkComplete", "headers", "1.0"}, {"document", "ActWorkComplete", "get", "1.0"},
                {"document", "OutgoingInvoice", "put", "1.0"}, {"document", "ActWorkComplete", "put", "1.0"},
                {"document", "OutgoingInvoice", "documentnumber", "1.0"}, {"document", "ActWorkComplete", "documentnumber", "1.0"}};
    }
}
