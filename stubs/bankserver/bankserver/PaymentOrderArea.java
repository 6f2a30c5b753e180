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
 * Payment orders: their list by day (document/PaymentOrder/headersbyday, of the statuses asked, p a s), one order (get, by its id or its details), the next document
 * number of any document type (documentnumber) and the recognition of a paid receipt
 * (recognize). The orders are the ones the app saved through the documents area (DocumentsArea
 * keeps them), so what the app saved is what it later lists. A receipt is read for the payment
 * details in it, the "ST00012|Name=...|PersonalAcc=..." text that payment receipts carry.
 * It also answers the dictionaries the payment form loads before it draws: the ways an order is
 * sent, the VAT calculation types, the customers' KPP codes, the salary accounts and the form's
 * field hints (document/PaymentOrder/tooltip).
 */
public class PaymentOrderArea implements Area {

    /** The last number given out for each document type. */
    private final Map<String, Integer> numbers = new TreeMap<>();
    /** Receipts received, by the name the app asks for them again. */
    public final Map<String, String> receipts = new TreeMap<>();
    /** Ways to send an order: code, description, default ("1"). */
    public final List<String[]> sendTypes = new ArrayList<>(List.of(new String[]{"1", "Electronically", "1"},
            new String[]{"4", "Urgently", "0"}));
    /** VAT calculation types: type, system name, description. */
    public final List<String[]> vatTypes = new ArrayList<>(List.of(new String[]{"1", "Vat1", "VAT at the rate"},
            new String[]{"0", "VatManualAll", "VAT entered by hand"}, new String[]{"3", "VatZero", "Without VAT"}));
    /** The customers' KPP codes: customer id, KPP code. */
    public final List<String[]> kpps = new ArrayList<>(List.<String[]>of(new String[]{"C1", "770101001"}));
    /** Salary account numbers. */
    public final List<String> salaryAccounts = new ArrayList<>();
    /** Hints of the payment form's fields: field, text, required ("1"), max length. */
    public final List<String[]> tooltips = new ArrayList<>(List.<String[]>of(
            new String[]{"Ground", "What is paid for: the contract, the invoice and the VAT", "1", "210"}));

    @Override
    public String[][] kinds() {
        return new String[][]{
                {"document", "PaymentOrder", "headersbyday", "1.0"}, {"document", "PaymentOrder", "documentnumber", "1.0"},
                {"document", "PaymentOrder", "get", "3.0"}, {"document", "PaymentOrder", "put", "1.0"},
                {"document", "PaymentOrder", "recognize", "1.0"}};
    }

    @Override
    public synchronized String answer(Request request, BankServer server) {
        if (request.document != null && request.type().equals("dictionary") && request.context().equals("getdict")
                || request.is("document", "PaymentOrder", "tooltip")) {
            return dictionary(request, server);
        }
        if (request.document == null || !request.type().equals("document")) {
            return null;
        }
        boolean headers = request.is("document", "PaymentOrder", "headersbyday");
        boolean recognize = request.is("document", "PaymentOrder", "recognize");
        boolean get = request.is("document", "PaymentOrder", "get");
        if (!headers && !recognize && !get && !request.context().equals("documentnumber")) {
            return null;
        }
        if (!server.isSignedIn(request)) {
            return BankServer.error("S103", "The session has expired");
        }
        if (recognize) {
            return recognize(request.element("p"));
        }
        if (get) {
            return get(request.element("p"), server);
        }
        return headers ? headersByDay(request, server) : nextNumber(request.name(), server);
    }

    private String dictionary(Request request, BankServer server) {
        String name = request.type().equals("document") ? "tooltip" : request.name().toLowerCase();
        if (!List.of("paysendtype", "ndscalculationtype", "customerkpp", "salaryaccount", "tooltip").contains(name)) {
            return null;
        }
        if (!server.isSignedIn(request)) {
            return BankServer.error("S103", "The session has expired");
        }
        StringBuilder answer = new StringBuilder("<A v=\"1.0\">");
        switch (name) {
            case "paysendtype":
                for (String[] type : sendTypes) {
                    answer.append("<r a=\"PST").append(type[0]).append("\" s=\"").append(type[0]).append("\" d=\"")
                            .append(BankServer.escape(type[1])).append("\" k=\"").append(type[2]).append("\"/>");
                }
                break;
            case "ndscalculationtype":
                for (String[] type : vatTypes) {
                    answer.append("<r a=\"NDS").append(type[0]).append("\" g=\"").append(type[0]).append("\" sn=\"")
                            .append(type[1]).append("\" s=\"").append(BankServer.escape(type[2])).append("\"/>");
                }
                break;
            case "customerkpp":
                for (String[] kpp : kpps) {
                    answer.append("<r a=\"KPP").append(kpp[0]).append(kpp[1]).append("\" y=\"").append(kpp[0]).append("\" c=\"")
                            .append(kpp[1]).append("\" i=\"")
                            .append(kpps.stream().filter(k -> k[0].equals(kpp[0])).findFirst().get() == kpp ? "1" : "0").append("\"/>");
                }
                break;
            case "salaryaccount":
                for (String account : salaryAccounts) {
                    answer.append("<r a=\"").append(account).append("\"/>");
                }
                break;
            default:
                for (String[] tip : tooltips) {
                    answer.append("<f n=\"").append(tip[0]).append("\" v=\"").append(BankServer.escape(tip[1]))
                            .append("\" required=\"").append(tip[2]).append("\" maxLength=\"").append(tip[3]).append("\"/>");
                }
        }
        return answer.append("</A>").toString();
    }

    /**
     * The first call takes the receipt (base64 text of p) and names it for the app to ask again a
     * second later; asked again (p i), it answers the payment order read from the receipt.
     */
    private String recognize(Element param) {
        if (param == null) {
            return BankServer.error("P704", "No receipt");
        }
        if (!param.hasAttribute("i")) {
            String text = new String(java.util.Base64.getMimeDecoder().decode(param.getTextContent().trim()),
                    java.nio.charset.StandardCharsets.UTF_8);
            String name = "receipt" + (receipts.size() + 1);
            receipts.put(name, text);
            return "<A v=\"1.0\"><c i=\"" + name + "\" d=\"1\"/></A>";
        }
        String text = receipts.get(param.getAttribute("i"));
        int start = text == null ? -1 : text.indexOf("ST0001");
        if (start < 0) {
            return BankServer.error("P704", "No payment details found in the receipt");
        }
        Map<String, String> details = new TreeMap<>();
        for (String part : text.substring(start).split("[\\r\\n]")[0].split("\\|")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                details.put(part.substring(0, eq), part.substring(eq + 1));
            }
        }
        String[][] names = {{"Name", "Receiver"}, {"PersonalAcc", "ReceiverAccount"}, {"BankName", "ReceiverBankName"},
                {"BIC", "ReceiverBIC"}, {"CorrespAcc", "ReceiverCorrAccount"}, {"PayeeINN", "ReceiverINN"},
                {"KPP", "ReceiverKPP"}, {"Purpose", "Ground"}};
        StringBuilder answer = new StringBuilder("<A v=\"1.0\">");
        for (String[] name : names) {
            if (details.containsKey(name[0])) {
                answer.append("<f n=\"").append(name[1]).append("\" v=\"").append(BankServer.escape(details.get(name[0])))
                        .append("\"/>");
            }
        }
        if (details.containsKey("Sum")) {
            // The receipt's sum is in kopecks.
            answer.append("<f n=\"Amount\" v=\"").append(parseLong(details.get("Sum")) / 100.0).append("\"/>");
        }
        return answer.append("</A>").toString();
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
        List<String> statuses = new ArrayList<>();
        for (int i = 0; param != null && i < param.getElementsByTagName("a").getLength(); i++) {
            statuses.add(((Element) param.getElementsByTagName("a").item(i)).getAttribute("s"));
        }
        StringBuilder answer = new StringBuilder("<A v=\"1.0\"><ds l=\"1\"/>");
        DocumentsArea documents = server.area(DocumentsArea.class);
        if (page == 0 && documents != null) {
            SimpleDateFormat day = new SimpleDateFormat("dd.MM.yyyy");
            day.setTimeZone(TimeZone.getDefault());
            TreeMap<Long, List<DocumentsArea.Doc>> byDay = new TreeMap<>((a, b) -> Long.compare(b, a));
            for (DocumentsArea.Doc doc : documents.documents.values()) {
                if (doc.type.equalsIgnoreCase("PaymentOrder") && (statuses.isEmpty() || statuses.contains(String.valueOf(doc.status)))) {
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
                    items.append("<D>").append(fields(doc)).append("</D>");
                }
                answer.append("<M n=\"").append(day.format(new Date(entry.getKey()))).append("\" c=\"0\" d=\"")
                        .append(debit).append("\">").append(items).append("</M>");
            }
        }
        return answer.append("</A>").toString();
    }

    /**
     * One order the documents area keeps (p i its id), with the values the app saved and its status now;
     * without an id (version 3.0), the first order of the date, number, customer, accounts and amount
     * sent (p d n g a b e), which a payment repeated from a statement's operation searches.
     */
    private String get(Element param, BankServer server) {
        DocumentsArea.Doc doc = param == null ? null : server.area(DocumentsArea.class).documents.get(param.getAttribute("i"));
        for (DocumentsArea.Doc kept : server.area(DocumentsArea.class).documents.values()) {
            if (doc == null && param != null && param.getAttribute("i").isEmpty() && kept.type.equalsIgnoreCase("PaymentOrder")
                    && searched(param, kept)) {
                doc = kept;
            }
        }
        if (doc == null || !doc.type.equalsIgnoreCase("PaymentOrder")) {
            return BankServer.error("P704", "No such payment order");
        }
        return "<A v=\"1.0\">" + fields(doc) + "</A>";
    }

    /** Whether the order has the date, number, customer, accounts and amount searched by (those sent empty are not compared). */
    private static boolean searched(Element param, DocumentsArea.Doc order) {
        String[][] names = {{"d", "DocumentDate"}, {"n", "DocumentNumber"}, {"g", "CustomerBankRecordID"},
                {"a", "PayerAccount"}, {"b", "ReceiverAccount"}};
        for (String[] name : names) {
            String value = param.getAttribute(name[0]);
            if (!value.isEmpty() && !value.equals(order.fields.get(name[1]))) {
                return false;
            }
        }
        return param.getAttribute("e").isEmpty() || parseDouble(param.getAttribute("e")) == parseDouble(order.fields.get("Amount"));
    }

    private static String fields(DocumentsArea.Doc doc) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : doc.fields.entrySet()) {
            if (!field.getKey().equals("Status")) {
                text.append("<f n=\"").append(BankServer.escape(field.getKey())).append("\" v=\"")
                        .append(BankServer.escape(field.getValue())).append("\"/>");
            }
        }
        return text.append("<f n=\"Status\" v=\"").append(doc.status).append("\"/>").toString();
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
