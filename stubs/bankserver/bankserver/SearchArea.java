package bankserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Search (search/elastic): the payment orders and templates the documents area keeps and the
 * counterparties the dictionary area keeps whose fields hold the text asked for (p a), of the
 * customer asked for (p g) where the item names one. The common search (context "common") answers
 * a group {@code <m n="type">} a kind with its first items, marked l="0" when it holds more; the
 * search of one kind ({@code <a a="type"/>}) answers all of that kind on the first page.
 */
public class SearchArea implements Area {

    /** How many items of a kind the common search shows. */
    static final int FIRST = 2;

    @Override
    public String[][] kinds() {
        return new String[][]{{"search", "elastic", "common", "1.0"}, {"search", "elastic", "", "1.0"}};
    }

    @Override
    public synchronized String answer(Request request, BankServer server) {
        if (!request.is("search", "elastic", "common") && !request.is("search", "elastic", "")) {
            return null;
        }
        if (!server.isSignedIn(request)) {
            return BankServer.error("S103", "The session has expired");
        }
        Element p = request.element("p");
        String text = p.getAttribute("a").toLowerCase(Locale.ROOT);
        String customer = p.getAttribute("g");
        Map<String, List<String>> found = new LinkedHashMap<>();
        for (DocumentsArea.Doc doc : server.area(DocumentsArea.class).documents.values()) {
            if (doc.type.equals("PaymentOrder") && matches(text, customer, doc.fields.get("CustomerBankRecordID"),
                    doc.fields.values().toArray(new String[0]))) {
                found.computeIfAbsent(doc.type, k -> new ArrayList<>()).add(order(doc));
            }
        }
        for (DictionaryArea.Corresp c : server.area(DictionaryArea.class).corresps.values()) {
            if (matches(text, customer, c.customer, c.name, c.inn, c.kpp, c.account, c.bic, c.bankName, c.email)) {
                found.computeIfAbsent("Correspondent", k -> new ArrayList<>()).add(corresp(c));
            }
        }
        for (DocumentsArea.Template t : server.area(DocumentsArea.class).templates.values()) {
            List<String> values = new ArrayList<>(t.fields.values());
            values.add(t.name);
            if (matches(text, customer, t.fields.get("CustomerBankRecordID"), values.toArray(new String[0]))) {
                found.computeIfAbsent("Template", k -> new ArrayList<>()).add(template(t));
            }
        }
        StringBuilder answer = new StringBuilder("<A v=\"1.0\"><ds l=\"1\">");
        if (request.context().equals("common")) {
            for (Map.Entry<String, List<String>> group : found.entrySet()) {
                List<String> items = group.getValue();
                answer.append("<m n=\"").append(group.getKey()).append("\" l=\"").append(items.size() > FIRST ? 0 : 1).append("\">");
                items.subList(0, Math.min(FIRST, items.size())).forEach(answer::append);
                answer.append("</m>");
            }
        } else {
            Element kind = (Element) p.getElementsByTagName("a").item(0);
            if (p.getAttribute("p").isEmpty() || "0".equals(p.getAttribute("p"))) {
                found.getOrDefault(kind == null ? "" : kind.getAttribute("a"), new ArrayList<>()).forEach(answer::append);
            }
        }
        return answer.append("</ds></A>").toString();
    }

    private static boolean matches(String text, String customer, String owner, String... values) {
        if (text.isEmpty() || !customer.isEmpty() && owner != null && !owner.isEmpty() && !owner.equals(customer)) {
            return false;
        }
        for (String value : values) {
            if (value != null && value.toLowerCase(Locale.ROOT).contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static String order(DocumentsArea.Doc doc) {
        String[][] names = {{"id", "BankRecordID"}, {"d", "DocumentDate"}, {"dn", "DocumentNumber"}, {"ra", "ReceiverAccount"},
                {"pa", "PayerAccount"}, {"rn", "Receiver"}, {"rb", "ReceiverBIC"}, {"s", "Amount"}, {"ri", "ReceiverINN"},
                {"pp", "Ground"}};
        StringBuilder d = new StringBuilder("<d type=\"PaymentOrder\"");
        for (String[] name : names) {
            String value = name[0].equals("id") ? doc.id : doc.fields.get(name[1]);
            if (value != null) {
                d.append(' ').append(name[0]).append("=\"").append(BankServer.escape(value)).append('"');
            }
        }
        return d.append("/>").toString();
    }

    private static String corresp(DictionaryArea.Corresp c) {
        return "<d type=\"Correspondent\" n=\"" + BankServer.escape(c.name) + "\" i=\"" + BankServer.escape(c.inn)
                + "\" j=\"" + BankServer.escape(c.legalAddress) + "\" k=\"" + BankServer.escape(c.kpp) + "\"><a id=\"" + c.id
                + "\" b=\"" + BankServer.escape(c.bic) + "\" a=\"" + BankServer.escape(c.account) + "\" bn=\""
                + BankServer.escape(c.bankName) + "\" bu=\"" + (c.budget ? 1 : 0) + "\" e=\"" + BankServer.escape(c.email)
                + "\" p=\"" + BankServer.escape(c.phone) + "\"/></d>";
    }

    private static String template(DocumentsArea.Template t) {
        Map<String, String> all = new LinkedHashMap<>(t.fields);
        all.put("TemplateType", t.type);
        all.put("TemplateName", t.name);
        all.put("BankRecordID", t.id);
        StringBuilder d = new StringBuilder("<d type=\"Template\">");
        for (Map.Entry<String, String> field : all.entrySet()) {
            d.append("<f n=\"").append(BankServer.escape(field.getKey())).append("\" v=\"")
                    .append(BankServer.escape(field.getValue())).append("\"/>");
        }
        return d.append("</d>").toString();
    }
}
