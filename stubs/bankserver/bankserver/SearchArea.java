package bankserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Search (search/elastic): the items of every kind the stand-in keeps whose fields hold the text
 * asked for (p a), of the customer asked for (p g) where the item names one: the statement
 * operations (StatementArea, of the customer's accounts), the payment orders, invoices, acts,
 * cancellation requests and letters to and from the bank the documents area keeps, the
 * counterparties and goods the dictionary area keeps, the currency transfers (CurTransferArea, of
 * the customer's accounts) and the templates; each in the element and attribute names the app's
 * DocumentParser reads for its kind. The common search (context "common") answers a group
 * {@code <m n="type">} a kind with its first items, marked l="0" when it holds more; the search of
 * one kind ({@code <a a="type"/>}) answers all of that kind on the first page.
 */
public class SearchArea implements Area {

    /** How many items of a kind the common search shows. */
    static final int FIRST = 2;

    private static final String[][] INVOICE = {{"id", "BankRecordID"}, {"d", "DocumentDate"}, {"dn", "DocumentNumber"},
            {"s", "DocSum"}, {"pn", "PayerName"}, {"pk", "PayerKPP"}, {"pi", "PayerINN"}, {"ra", "ReceiverAccount"}};
    private static final String[][] LETTER = {{"id", "BankRecordID"}, {"d", "DocumentDate"}, {"dn", "DocumentNumber"},
            {"mty", "MessageType"}, {"mti", "Title"}, {"mte", "Message"}, {"bn", "BranchName"}};
    /** Each kind's attributes, as DocumentParser reads them, and the fields they carry. */
    private static final Map<String, String[][]> NAMES = Map.of(
            "PaymentOrder", new String[][]{{"id", "BankRecordID"}, {"d", "DocumentDate"}, {"dn", "DocumentNumber"},
                    {"ra", "ReceiverAccount"}, {"pa", "PayerAccount"}, {"rn", "Receiver"}, {"rb", "ReceiverBIC"}, {"s", "Amount"},
                    {"ri", "ReceiverINN"}, {"pp", "Ground"}},
            "CancellationRequest", new String[][]{{"id", "BankRecordID"}, {"d", "DocumentDate"}, {"dn", "DocumentNumber"},
                    {"dt", "CancelDocType"}, {"r", "CancelDocNotification"}, {"di", "CancelDocMandatoryFields"},
                    {"dtn", "CancelDocNumber"}},
            "OutgoingInvoice", INVOICE, "ActWorkComplete", INVOICE, "FreeDocFromBank", LETTER, "FreeDocToBank", LETTER,
            "CurTransfer", new String[][]{{"id", "BankRecordID"}, {"dn", "DocumentNumber"}, {"d", "DocumentDate"},
                    {"s", "AmountTrans"}, {"cc", "CurrTransISOCode"}, {"ba", "BenefAccount"}, {"bn", "BenefName"},
                    {"bbn", "BenefBankName"}, {"bbs", "BenefBankSWIFT"}, {"pa", "PayerAccount"}, {"pd", "PaymentDetails"}},
            "Goods", new String[][]{{"id", "BankRecordID"}, {"n", "Name"}, {"nds", "NdsType"}, {"s", "Price"}, {"u", "Units"}});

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
        AccountsArea accounts = server.area(AccountsArea.class);
        for (StatementArea.Operation o : server.area(StatementArea.class).operations) {
            if (matches(text, customer, owner(accounts, o.account), o.counterparty, o.counterpartyAccount, o.purpose, o.number)) {
                found.computeIfAbsent("StatementOper", k -> new ArrayList<>()).add("<d type=\"StatementOper\" " + StatementArea.attributes(o) + "/>");
            }
        }
        for (DocumentsArea.Doc doc : server.area(DocumentsArea.class).documents.values()) {
            if (NAMES.containsKey(doc.type) && matches(text, customer, doc.fields.get("CustomerBankRecordID"),
                    doc.fields.values().toArray(new String[0]))) {
                Map<String, String> fields = new LinkedHashMap<>(doc.fields);
                fields.put("BankRecordID", doc.id);
                // An invoice's or act's sum, from its goods lines, as the invoices area answers it.
                fields.put("DocSum", String.valueOf(server.area(InvoicesArea.class).goods.getOrDefault(doc.id, List.of()).stream()
                        .mapToDouble(line -> line.price * line.amount).sum()));
                found.computeIfAbsent(doc.type, k -> new ArrayList<>()).add(item(doc.type, fields));
            }
        }
        for (DictionaryArea.Corresp c : server.area(DictionaryArea.class).corresps.values()) {
            if (matches(text, customer, c.customer, c.name, c.inn, c.kpp, c.account, c.bic, c.bankName, c.email)) {
                found.computeIfAbsent("Correspondent", k -> new ArrayList<>()).add(corresp(c));
            }
        }
        for (CurTransferArea.Transfer t : server.area(CurTransferArea.class).transfers) {
            if (matches(text, customer, owner(accounts, t.fields.get("PayerAccount")), t.fields.values().toArray(new String[0]))) {
                Map<String, String> fields = new LinkedHashMap<>(t.fields);
                fields.put("BankRecordID", t.id);
                fields.put("DocumentDate", String.valueOf(t.date));
                found.computeIfAbsent("CurTransfer", k -> new ArrayList<>()).add(item("CurTransfer", fields));
            }
        }
        for (DictionaryArea.GoodsItem g : server.area(DictionaryArea.class).goods.values()) {
            if (matches(text, customer, g.customer, g.name, g.units)) {
                found.computeIfAbsent("Goods", k -> new ArrayList<>()).add(item("Goods",
                        Map.of("BankRecordID", g.id, "Name", g.name, "NdsType", g.nds, "Price", g.price, "Units", g.units)));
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

    /** The customer of the account with that number, or null. */
    private static String owner(AccountsArea accounts, String number) {
        AccountsArea.Account account = number == null ? null : accounts.account(number);
        return account == null ? null : account.customer.id;
    }

    /** An item of that kind: each of its fields under the attribute DocumentParser reads it from. */
    private static String item(String type, Map<String, String> fields) {
        StringBuilder d = new StringBuilder("<d type=\"").append(type).append('"');
        for (String[] name : NAMES.get(type)) {
            String value = fields.get(name[1]);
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
