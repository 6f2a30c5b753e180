package bankserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Invoices (OutgoingInvoice) and acts of work completed (ActWorkComplete) for the stand-in bank
 * server: listed by type from the documents the documents area keeps, and one served whole, each
 * with its goods lines; the document's sum is computed from its goods (price times quantity).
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
    public String answer(Request request, BankServer server) {
        String n = request.name();
        if (!"document".equals(request.type()) || !n.equals("OutgoingInvoice") && !n.equals("ActWorkComplete")
                || !request.context().equals("headers") && !request.context().equals("get")) {
            return null;
        }
        if (!server.isSignedIn(request)) {
            return BankServer.error("S103", "The session has expired");
        }
        DocumentsArea documents = server.area(DocumentsArea.class);
        Element p = request.element("p");
        synchronized (documents) {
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

    private String fields(DocumentsArea.Doc doc) {
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, String> field : doc.fields.entrySet()) {
            if (!field.getKey().equals("DocSum")) {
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
                {"document", "ActWorkComplete", "headers", "1.0"}, {"document", "ActWorkComplete", "get", "1.0"}};
    }
}
