/*
 * Answers dictionary requests: answer routes a list name with getdict or getfilterpart to list,
 * and otherwise routes remotecorresp, bankru and goodsservice to their own context switches,
 * giving null for any other type, name or context. All state sits in insertion-ordered maps, so
 * listings come back in the order entries were added. New counterparties and goods items take
 * their ids from one shared counter starting at 1000, so ids never repeat across the two maps.
 * kinds is rebuilt from the lists map on each call, so lists added after construction are reported
 * too.
 */
package bankserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Counterparties, dictionaries and bank lookup for the stand-in bank server: the counterparties
 * (requisites) the app adds, changes and deletes, kept here and listed back; the bank list, found
 * by BIC or by a part of the BIC or name; the local goods dictionary, saved, listed and deleted;
 * the bank's lists the forms pick from (payer statuses, budget classification codes, payment bases,
 * types and priorities, operation codes, income types, units, countries), narrowed by the text
 * searched.
 */
public class DictionaryArea implements Area {

    /** One payment requisite of a counterparty, as the bank keeps it. */
    public static class Corresp {
        public String id;
        public String customer = "";
        public String name = "";
        public String inn = "";
        public String kpp = "";
        public String legalAddress = "";
        public String account = "";
        public String bic = "";
        public String bankName = "";
        public String corrAccount = "";
        public String email = "";
        public String phone = "";
        public boolean budget;
    }

    /** A bank of the bank list: BIC, name, correspondent account (and any others it has), place. */
    public static class Bank {
        public final String bic;
        public final String name;
        public final String corrAccount;
        public final String place;
        public final List<String> otherCorrAccounts = new ArrayList<>();

        public Bank(String bic, String name, String corrAccount, String place) {
            this.bic = bic;
            this.name = name;
            this.corrAccount = corrAccount;
            this.place = place;
        }
    }

    /** A record of the local goods dictionary. */
    public static class GoodsItem {
        public String id;
        public String customer = "";
        public String name = "";
        public String nds = "";
        public String price = "0";
        public String units = "";
    }

    public final Map<String, Corresp> corresps = new LinkedHashMap<>();
    public final Map<String, Bank> banks = new LinkedHashMap<>();
    public final Map<String, GoodsItem> goods = new LinkedHashMap<>();
    /**
     * The bank's lists by dictionary name (lower case, as the request names it): each row the
     * attributes its parser reads.
     */
    public final Map<String, List<Map<String, String>>> lists = new LinkedHashMap<>();
    /** Counterparty traffic light by INN: color code (1 red, 2 yellow, 3 green, 4 gray, 5 black) and the short report; gray where none is kept. */
    public final Map<String, String[]> trafficLights = new LinkedHashMap<>();

    private int nextId = 1000;

    public DictionaryArea() {
        addBank(new Bank("044525000", "Test Bank", "30101810000000000000", "Moscow"));
        addBank(new Bank("044525225", "Central Savings Bank", "30101810400000000225", "Moscow"));
        addBank(new Bank("044030653", "North-West Savings Bank", "30101810500000000653", "Saint Petersburg"));
        addList("stat1256", "a s d", "S01|01|Legal entity paying a tax", "S09|09|Individual entrepreneur", "S13|13|Individual");
        addList("cbccodes", "a d s", "K1|18210102010011000110|Personal income tax", "K2|18210301000011000110|Value added tax");
        addList("paygrndparam", "a g f", "G1|ТП|Payments of the current year", "G2|ЗД|Voluntary repayment of arrears");
        addList("paytypeparam", "a d s", "T1|ПЕ|Penalty", "T2|ПЦ|Interest");
        addList("payurgenttype", "a s d", "U5|5|Other payments", "U3|3|Wages and taxes");
        addList("payopertypeint138i", "a s d", "O1|01010|Export of goods", "O2|10100|Import of goods");
        addList("incometype", "s d", "1|Wages and other income with recovery limits", "2|Income no recovery is made from");
        addList("unit", "i n", "U1|pcs", "U2|kg", "U3|pack");
        addList("country", "i c c2 c3 ns", "643|643|RU|RUS|Russia", "398|398|KZ|KAZ|Kazakhstan", "156|156|CN|CHN|China");
    }

    /** Adds rows to the list of that name: its attributes' names, then each row's values in their order, split by "|". */
    public void addList(String list, String names, String... rows) {
        for (String values : rows) {
            Map<String, String> row = new LinkedHashMap<>();
            String[] value = values.split("\\|");
            String[] name = names.split(" ");
            for (int i = 0; i < name.length; i++) {
                row.put(name[i], value[i]);
            }
            lists.computeIfAbsent(list, key -> new ArrayList<>()).add(row);
        }
    }

    public void addBank(Bank bank) {
        banks.put(bank.bic, bank);
    }

    @Override
    public String answer(Request request, BankServer server) {
        if (!"dictionary".equals(request.type())) {
            return null;
        }
        String name = request.name().toLowerCase();
        String context = request.context();
        if (lists.containsKey(name) && ("getdict".equals(context) || "getfilterpart".equals(context))) {
            return list(request, lists.get(name));
        }
        switch (name) {
            case "remotecorresp":
                return remoteCorresp(request, context);
            case "bankru":
                return bankRu(request, context);
            case "goodsservice":
                return goods(request, context);
            default:
                return null;
        }
    }

    /** The rows of a list holding the text searched (p t or p d); all of them when none is sent. */
    private String list(Request request, List<Map<String, String>> rows) {
        String part = (attribute(request, "p", "t") + attribute(request, "p", "d")).toLowerCase();
        StringBuilder answer = new StringBuilder("<A v=\"1.0\"><p l=\"1\"/>");
        for (Map<String, String> row : rows) {
            if (row.values().stream().anyMatch(value -> value.toLowerCase().contains(part))) {
                answer.append("<r");
                row.forEach((key, value) -> answer.append(' ').append(key).append("=\"").append(BankServer.escape(value)).append('"'));
                answer.append("/>");
            }
        }
        return answer.append("</A>").toString();
    }

    private String remoteCorresp(Request request, String context) {
        switch (context) {
            case "getdict": {
                StringBuilder answer = new StringBuilder("<A v=\"1.0\"><p l=\"1\"/>");
                for (Corresp c : corresps.values()) {
                    answer.append(row(c));
                }
                return answer.append("</A>").toString();
            }
            case "add40":
                return saveGroup(request);
            case "add":
                return saveOne(request.element("p"));
            case "delete40": {
                List<String> ids = new ArrayList<>();
                for (Element a : elements(request, "a")) {
                    ids.add(a.getAttribute("id"));
                }
                for (String id : ids) {
                    if (!corresps.containsKey(id)) {
                        return "<A v=\"1.0\"><s v=\"0\"/></A>";
                    }
                }
                for (String id : ids) {
                    corresps.remove(id);
                }
                return "<A v=\"1.0\"><s v=\"1\"/></A>";
            }
            case "check": {
                String inn = attribute(request, "p", "i");
                String[] light = trafficLights.getOrDefault(inn, new String[]{"4", "No data on INN " + inn});
                return "<A v=\"1.0\"><r o=\"" + BankServer.escape(inn) + "\" u=\"" + light[0]
                        + "\" p=\"" + BankServer.escape(light[1]) + "\"/></A>";
            }
            case "link": {
                String inn = attribute(request, "p", "i");
                return "<A v=\"1.0\"><r l=\"http://127.0.0.1/report?inn=" + BankServer.escape(inn) + "\"/></A>";
            }
            case "req": {
                String inn = attribute(request, "p", "i");
                for (Corresp c : corresps.values()) {
                    if (c.inn.equals(inn)) {
                        return "<A v=\"1.0\"><r n=\"" + BankServer.escape(c.name) + "\" k=\"" + BankServer.escape(c.kpp)
                                + "\" j=\"" + BankServer.escape(c.legalAddress) + "\"/></A>";
                    }
                }
                return BankServer.error("P704", "No counterparty with INN " + inn);
            }
            default:
                return null;
        }
    }

    /** add40: the group's fields in p, each requisite in an a; new ones get an id. */
    private String saveGroup(Request request) {
        Element group = request.element("p");
        List<Element> accounts = elements(request, "a");
        for (Element a : accounts) {
            if (!banks.containsKey(a.getAttribute("b"))) {
                return "<A v=\"1.0\"><f r=\"0\" m=\"" + BankServer.escape("No bank with BIC " + a.getAttribute("b")) + "\"/></A>";
            }
        }
        StringBuilder mapping = new StringBuilder();
        for (Element a : accounts) {
            String id = a.getAttribute("id");
            Corresp c = id.isEmpty() ? null : corresps.get(id);
            if (c == null) {
                c = new Corresp();
                c.id = String.valueOf(nextId++);
                corresps.put(c.id, c);
                mapping.append("<c tempId=\"").append(BankServer.escape(a.getAttribute("tempId")))
                        .append("\" id=\"").append(c.id).append("\"/>");
            }
            if (group != null) {
                c.customer = group.getAttribute("c");
                c.name = group.getAttribute("n");
                c.kpp = group.getAttribute("k");
                c.inn = group.getAttribute("i");
                c.legalAddress = group.getAttribute("j");
            }
            c.account = a.getAttribute("a");
            c.bic = a.getAttribute("b");
            c.bankName = banks.get(c.bic).name;
            c.email = a.getAttribute("e");
            c.phone = a.getAttribute("p");
            c.budget = "1".equals(a.getAttribute("bu"));
            c.corrAccount = a.getAttribute("ca").isEmpty() ? banks.get(c.bic).corrAccount : a.getAttribute("ca");
        }
        return "<A v=\"1.0\"><f r=\"1\"/>" + mapping + "</A>";
    }

    /** add: one requisite in a single p (the dictionary form). */
    private String saveOne(Element p) {
        if (p == null || !banks.containsKey(p.getAttribute("b"))) {
            return "<A v=\"1.0\"><f r=\"0\" m=\"" + BankServer.escape("No bank with BIC " + (p == null ? "" : p.getAttribute("b"))) + "\"/></A>";
        }
        String id = p.getAttribute("id");
        Corresp c = id.isEmpty() ? null : corresps.get(id);
        String mapping = "";
        if (c == null) {
            c = new Corresp();
            c.id = String.valueOf(nextId++);
            corresps.put(c.id, c);
            mapping = "<c tempId=\"\" id=\"" + c.id + "\"/>";
        }
        c.account = p.getAttribute("a");
        c.bic = p.getAttribute("b");
        c.bankName = banks.get(c.bic).name;
        c.corrAccount = banks.get(c.bic).corrAccount;
        c.legalAddress = p.getAttribute("j");
        c.email = p.getAttribute("email");
        c.phone = p.getAttribute("phone");
        c.kpp = p.getAttribute("k");
        c.inn = p.getAttribute("i");
        c.name = p.getAttribute("n");
        c.customer = p.getAttribute("c");
        return "<A v=\"1.0\"><f r=\"1\"/>" + mapping + "</A>";
    }

    private String row(Corresp c) {
        String[] light = trafficLights.getOrDefault(c.inn, new String[]{"", ""});
        return "<r a=\"" + c.id + "\" svc=\"" + light[0] + "\" svm=\"" + BankServer.escape(light[1]) + "\" b=\"" + BankServer.escape(c.name) + "\" v=\"" + BankServer.escape(c.inn)
                + "\" x=\"" + BankServer.escape(c.kpp) + "\" ja=\"" + BankServer.escape(c.legalAddress)
                + "\" s=\"" + BankServer.escape(c.account) + "\" f=\"" + BankServer.escape(c.bic)
                + "\" g=\"" + BankServer.escape(c.bankName) + "\" z=\"" + BankServer.escape(c.corrAccount)
                + "\" email=\"" + BankServer.escape(c.email) + "\" phone=\"" + BankServer.escape(c.phone)
                + "\" bu=\"" + (c.budget ? "1" : "0") + "\" y=\"" + BankServer.escape(c.customer) + "\"/>";
    }

    private String bankRu(Request request, String context) {
        switch (context) {
            case "getfull": {
                String bic = anyAttribute(request, "d");
                Bank bank = banks.get(bic);
                if (bank == null) {
                    return BankServer.error("P704", "No bank with BIC " + bic);
                }
                StringBuilder answer = new StringBuilder("<A v=\"1.0\"><r d=\"" + bank.bic + "\" c=\"" + BankServer.escape(bank.name)
                        + "\" h=\"" + bank.corrAccount + "\" g=\"" + BankServer.escape(bank.place) + "\">");
                if (!bank.otherCorrAccounts.isEmpty()) {
                    answer.append("<corraccounts><corracc a=\"").append(bank.corrAccount).append("\"/>");
                    bank.otherCorrAccounts.forEach(other -> answer.append("<corracc a=\"").append(other).append("\"/>"));
                    answer.append("</corraccounts>");
                }
                return answer.append("</r></A>").toString();
            }
            case "getfilterpart": {
                String part = attribute(request, "p", "d").toLowerCase();
                StringBuilder answer = new StringBuilder("<A v=\"1.0\"><p l=\"1\"/>");
                for (Bank bank : banks.values()) {
                    if (bank.bic.contains(part) || bank.name.toLowerCase().contains(part)) {
                        answer.append("<r d=\"").append(bank.bic).append("\" x=\"")
                                .append(BankServer.escape(bank.name)).append("\"/>");
                    }
                }
                return answer.append("</A>").toString();
            }
            default:
                return null;
        }
    }

    private String goods(Request request, String context) {
        switch (context) {
            case "getdict": {
                String part = attribute(request, "p", "d").toLowerCase();
                StringBuilder answer = new StringBuilder("<A v=\"1.0\"><p l=\"1\"/>");
                for (GoodsItem item : goods.values()) {
                    if (item.name.toLowerCase().contains(part)) {
                        answer.append("<r i=\"").append(item.id).append("\" n=\"").append(BankServer.escape(item.name))
                                .append("\" p=\"").append(item.price).append("\" u=\"").append(BankServer.escape(item.units))
                                .append("\" o=\"").append(BankServer.escape(item.customer)).append("\" ns=\"")
                                .append(BankServer.escape(item.nds)).append("\"/>");
                    }
                }
                return answer.append("</A>").toString();
            }
            case "save": {
                Element p = request.element("p");
                if (p == null || p.getAttribute("n").trim().isEmpty()) {
                    return "<A v=\"1.0\"><s v=\"0\" m=\"The name is empty\"/></A>";
                }
                String id = p.getAttribute("i");
                GoodsItem item = id.isEmpty() ? null : goods.get(id);
                if (item == null) {
                    item = new GoodsItem();
                    item.id = String.valueOf(nextId++);
                    goods.put(item.id, item);
                }
                item.name = p.getAttribute("n");
                item.nds = p.getAttribute("nd");
                item.customer = p.getAttribute("o");
                item.price = p.getAttribute("p");
                item.units = p.getAttribute("u");
                return "<A v=\"1.0\"><s v=\"1\"/></A>";
            }
            case "delete": {
                String id = attribute(request, "p", "i");
                return "<A v=\"1.0\"><s v=\"" + (goods.remove(id) != null ? "1" : "0") + "\"/></A>";
            }
            default:
                return null;
        }
    }

    private static List<Element> elements(Request request, String tag) {
        List<Element> result = new ArrayList<>();
        if (request.document != null) {
            NodeList list = request.document.getElementsByTagName(tag);
            for (int i = 0; i < list.getLength(); i++) {
                result.add((Element) list.item(i));
            }
        }
        return result;
    }

    private static String attribute(Request request, String tag, String name) {
        Element element = request.element(tag);
        return element == null ? "" : element.getAttribute(name);
    }

    /** A request parameter, wherever the request carries it: any element's attribute of that name. */
    private static String anyAttribute(Request request, String name) {
        if (request.document == null) {
            return "";
        }
        NodeList all = request.document.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            NamedNodeMap attributes = all.item(i).getAttributes();
            if (attributes.getNamedItem(name) != null && all.item(i) != request.document.getDocumentElement()) {
                return attributes.getNamedItem(name).getNodeValue();
            }
        }
        return "";
    }

    @Override
    public String[][] kinds() {
        List<String[]> kinds = new ArrayList<>();
        for (String list : lists.keySet()) {
            kinds.add(new String[]{"dictionary", list, "getdict", "1.0"});
            kinds.add(new String[]{"dictionary", list, "getfilterpart", "1.0"});
        }
        kinds.addAll(List.of(new String[][]{
                {"dictionary", "remotecorresp", "getdict", "1.0"},
                {"dictionary", "remotecorresp", "add", "1.0"},
                {"dictionary", "remotecorresp", "add40", "1.0"},
                {"dictionary", "remotecorresp", "delete40", "1.0"},
                {"dictionary", "remotecorresp", "check", "1.0"},
                {"dictionary", "remotecorresp", "link", "1.0"},
                {"dictionary", "remotecorresp", "req", "1.0"},
                {"dictionary", "bankru", "getfull", "1.0"},
                {"dictionary", "bankru", "getfilterpart", "1.0"},
                {"dictionary", "goodsservice", "getdict", "1.0"},
                {"dictionary", "goodsservice", "save", "1.0"},
                {"dictionary", "goodsservice", "delete", "1.0"},
        }));
        return kinds.toArray(new String[0][]);
    }
}
