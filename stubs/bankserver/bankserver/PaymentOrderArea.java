package bankserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.w3c.dom.Element;

/**
 * Payment orders: their list by day (document/PaymentOrder/headersbyday) and the next document
 * number of any document type (documentnumber). The orders are the ones the app saved through the
 * documents area (DocumentsArea keeps them), so what the app saved is what it later lists.
 */
public class PaymentOrderArea implements Area {

    /** The last number given out for each document type. */
    private final Map<String, Integer> numbers = new TreeMap<>();

    @Override
    public String[][] kinds() {
        return new String[][]{
                {"document", "PaymentOrder", "headersbyday", "1.0"}, {"document", "PaymentOrder", "documentnumber", "1.0"},
                {"document", "PaymentOrder", "get", "1.0"}, {"document", "PaymentOrder", "put", "1.0"}};
    }

    @Override
    public synchronized String answer(Request request, BankServer server) {
        if (request.document == null || !request.type().equals("document")) {
            return null;
        }
        boolean headers = request.is("document", "PaymentOrder", "headersbyday");
        if (!headers && !request.context().equals("documentnumber")) {
            return null;
        }
        if (!server.isSignedIn(request)) {
            return BankServer.error("S103", "The session has expired");
        }
        return headers ? headersByDay(request, server) : nextNumber(request.name(), server);
    }

    private String nextNumber(String type, BankServer server) {
        int last = numbers.getOrDefault(type, 0);
        DocumentsArea documents = server.area(DocumentsArea.class);
        if (documents != null) {
            for (DocumentsArea.Doc doc : documents.documents.values()) {
                if (doc.type.equalsIgnoreCase(type)) {
                    last = Math.max(last, parseInt(doc.fields.get("DocumentNumber")));
                }
            }
        }
        numbers.put(type, last + 1);
        return "<A v=\"1.0\"><f v=\"" + (last + 1) + "\"/></A>";
    }

    /**
     * The saved orders, newest day first, one group a day with its debit total. The filter's page
     * "p" counts from 0 and everything fits on the first, which is therefore the last.
     */
    private String headersByDay(Request request, BankServer server) {
        Element param = request.element("p");
        int page = param == null ? 0 : parseInt(param.getAttribute("p"));
        StringBuilder answer = new StringBuilder("<A v=\"1.0\"><ds l=\"1\"/>");
        DocumentsArea documents = server.area(DocumentsArea.class);
        if (page == 0 && documents != null) {
            SimpleDateFormat day = new SimpleDateFormat("dd.MM.yyyy");
            day.setTimeZone(TimeZone.getDefault());
            TreeMap<Long, List<DocumentsArea.Doc>> byDay = new TreeMap<>((a, b) -> Long.compare(b, a));
            for (DocumentsArea.Doc doc : documents.documents.values()) {
                if (doc.type.equalsIgnoreCase("PaymentOrder")) {
                    long date = parseLong(doc.fields.get("DocumentDate"));
                    long dayStart = date - Math.floorMod(date + TimeZone.getDefault().getOffset(date), 86400000L);
                    byDay.computeIfAbsent(dayStart, k -> new ArrayList<>()).add(doc);
                }
            }
            for (Map.Entry<Long, List<DocumentsArea.Doc>> entry : byDay.entrySet()) {
                double debit = 0;
                StringBuilder items = new StringBuilder();
                for (DocumentsArea.Doc doc : entry.getValue()) {
                    debit += parseDouble(doc.fields.get("Amount"));
                    items.append("<D>");
                    for (Map.Entry<String, String> field : doc.fields.entrySet()) {
                        items.append("<f n=\"").append(BankServer.escape(field.getKey())).append("\" v=\"")
                                .append(BankServer.escape(field.getValue())).append("\"/>");
                    }
                    items.append("<f n=\"Status\" v=\"").append(doc.status).append("\"/></D>");
                }
                answer.append("<M n=\"").append(day.format(new Date(entry.getKey()))).append("\" c=\"0\" d=\"")
                        .append(debit).append("\">").append(items).append("</M>");
            }
        }
        return answer.append("</A>").toString();
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static long parseLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    private static double parseDouble(String text) {
        try {
            return Double.parseDouble(text.trim().replace(',', '.'));
        } catch (Exception e) {
            return 0.0;
        }
    }
}
