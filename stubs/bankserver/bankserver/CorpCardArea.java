/*
 * Serves a fixed set of corporate-card dictionary requests from public in-memory collections that
 * the constructor seeds and a test may change, with each row built by hand as XML text. answer
 * returns null for any request outside its dictionary kinds, and otherwise first checks that the
 * session is signed in. It then picks one branch per kind: the delivery, abroad and status lists
 * and the limit types need no parameters, while reasons, limits, cards and operations read the
 * request's p element. Cards are filtered with exact matches on customer, account and status and
 * with case-insensitive substring matches on number and holder name. Operations of one card are
 * kept from the start of day b to the end of day e and grouped by UTC day, with money-in and
 * money-out totals per day. answer is synchronized, but code that changes the collections directly
 * does not take that lock.
 */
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
 * Corporate cards: their list (dictionary/corpcard/getdict, filtered by customer, account,
 * status, number and holder), a card's operations by day (dictionary/ccoperationsbyday/getdict,
 * filtered by period), its limits (dictionary/cclimit/getdict) and the kinds of limits
 * (dictionary/cccardlimittype/getdict), the reasons for a card request (dictionary/ccreason/getdict, by the
 * request's service action), the ways a reissued card is delivered (dictionary/ccdeliverytype/getdict), the kinds
 * of use abroad (dictionary/ccusingabroadtype/getdict) and the statuses a card may have
 * (dictionary/cccardstatus/getdict). It answers from the cards and operations below, which a test may change;
 * everything is on the first page.
 */
public class CorpCardArea implements Area {

    public static class Card {
        public final String id;
        public final String customer;
        public final String account;
        public final String number;
        public String holder = "IVANOV IVAN";
        public String holderName = "Ivanov Ivan";
        /** Status code (sn) and its name (s). */
        public String status = "ACTIVE";
        public String statusName = "Active";
        public String type = "MC";
        public String currency = "RUB";
        public String branch = "B1";
        public double balance;
        public double blocked;
        /** Milliseconds. */
        public long expiry = 1893456000000L;
        public final List<Operation> operations = new ArrayList<>();
        public final List<Limit> limits = new ArrayList<>();

        public Card(String id, String customer, String account, String number) {
            this.id = id;
            this.customer = customer;
            this.account = account;
            this.number = number;
        }
    }

    public static class Operation {
        public final String id;
        /** Milliseconds, UTC. */
        public final long date;
        /** "1" money in, "0" money out (the operation type the app reads). */
        public final String type;
        public final double amount;
        public final String outlet;
        public final String description;

        public Operation(String id, long date, String type, double amount, String outlet, String description) {
            this.id = id;
            this.date = date;
            this.type = type;
            this.amount = amount;
            this.outlet = outlet;
            this.description = description;
        }
    }

    /** A limit of a card: its type (one of limitTypes), the amount and what is left of it. */
    public static class Limit {
        public final String id;
        public final String typeId;
        public double amount;
        public double rest;

        public Limit(String id, String typeId, double amount, double rest) {
            this.id = id;
            this.typeId = typeId;
            this.amount = amount;
            this.rest = rest;
        }
    }

    /** The kinds of card limits the bank knows: id, name and description. */
    public final Map<String, String[]> limitTypes = new TreeMap<>();

    /** The reasons for card requests: service action (BLOCKING, UNBLOCKING, RERELEASE) to id and name. */
    public final Map<String, Map<String, String>> reasons = new TreeMap<>();

    /** The ways a reissued card is delivered: id to name and "1" when the user types the address. */
    public final Map<String, String[]> deliveryTypes = new TreeMap<>();

    /** The kinds of use abroad: name to "1" when the user names the countries and the period. */
    public final Map<String, String> abroadTypes = new TreeMap<>();

    /** The statuses a card may have: the status code (a card's status) to its name. */
    public final Map<String, String> cardStatuses = new TreeMap<>();

    private static final long DAY = 24L * 3600 * 1000;

    public final List<Card> cards = new ArrayList<>();

    public CorpCardArea() {
        Card card = new Card("CC1", "C1", "40702810900000000001", "5469 **** **** 1234");
        card.balance = 50000;
        cards.add(card);
        limitTypes.put("LT1", new String[]{"Daily purchases", "Purchases in one day"});
        limitTypes.put("LT2", new String[]{"Monthly cash", "Cash withdrawals in one month"});
        reasons.put("BLOCKING", new TreeMap<>(Map.of("RB1", "Card lost", "RB2", "Card stolen")));
        reasons.put("UNBLOCKING", new TreeMap<>(Map.of("RU1", "Card found")));
        reasons.put("RERELEASE", new TreeMap<>(Map.of("RR1", "Card expires")));
        deliveryTypes.put("DT1", new String[]{"At the branch", "0"});
        deliveryTypes.put("DT2", new String[]{"By courier", "1"});
        abroadTypes.put("In all countries", "0");
        abroadTypes.put("In the countries chosen", "1");
        cardStatuses.put("ACTIVE", "Active");
        cardStatuses.put("BLOCKED", "Blocked");
    }

    @Override
    public String[][] kinds() {
        // The card requests (block, unblock, reissue, use abroad, limit change) are saved and numbered as
        // any document is, by the documents and payment order areas.
        return new String[][]{{"dictionary", "corpcard", "getdict", "1.0"}, {"dictionary", "ccoperationsbyday", "getdict", "1.0"},
                {"dictionary", "cclimit", "getdict", "1.0"}, {"dictionary", "cccardlimittype", "getdict", "1.0"},
                {"dictionary", "ccreason", "getdict", "1.0"}, {"dictionary", "ccdeliverytype", "getdict", "1.0"},
                {"dictionary", "ccusingabroadtype", "getdict", "1.0"}, {"dictionary", "cccardstatus", "getdict", "1.0"},
                {"document", "CorpCardBlock", "put", "1.0"}, {"document", "CorpCardUnblock", "put", "1.0"},
                {"document", "CorpCardReissue", "put", "1.0"}, {"document", "CorpCardAbroadOperReq", "put", "1.0"},
                {"document", "CorpCardLimitChange", "put", "1.0"}};
    }

    @Override
    public synchronized String answer(Request request, BankServer server) {
        boolean list = request.is("dictionary", "corpcard", "getdict");
        boolean limits = request.is("dictionary", "cclimit", "getdict");
        boolean types = request.is("dictionary", "cccardlimittype", "getdict");
        boolean why = request.is("dictionary", "ccreason", "getdict");
        boolean kinds = request.is("dictionary", "ccdeliverytype", "getdict") || request.is("dictionary", "ccusingabroadtype", "getdict")
                || request.is("dictionary", "cccardstatus", "getdict");
        if (!list && !limits && !types && !why && !kinds && !request.is("dictionary", "ccoperationsbyday", "getdict")) {
            return null;
        }
        if (!server.isSignedIn(request)) {
            return BankServer.error("S103", "The session has expired");
        }
        if (kinds) {
            return kinds(request.name());
        }
        if (types) {
            StringBuilder rows = new StringBuilder();
            for (Map.Entry<String, String[]> t : limitTypes.entrySet()) {
                rows.append("<r i=\"").append(t.getKey()).append("\" ti=\"").append(t.getKey()).append("\" n=\"")
                        .append(BankServer.escape(t.getValue()[0])).append("\" d=\"").append(BankServer.escape(t.getValue()[1])).append("\"/>");
            }
            return "<A v=\"1.0\"><p l=\"1\"/>" + rows + "</A>";
        }
        Element p = request.element("p");
        if (why) {
            StringBuilder rows = new StringBuilder();
            for (Map.Entry<String, String> r : reasons.getOrDefault(p.getAttribute("dt"), new TreeMap<>()).entrySet()) {
                rows.append("<r i=\"").append(r.getKey()).append("\" sn=\"").append(BankServer.escape(r.getValue()))
                        .append("\" gn=\"0\" go=\"0\"/>");
            }
            return "<A v=\"1.0\"><p l=\"1\"/>" + rows + "</A>";
        }
        if (limits) {
            return limits(p.getAttribute("i"));
        }
        boolean firstPage = p.getAttribute("p").isEmpty() || "0".equals(p.getAttribute("p"));
        return list ? cards(p, firstPage) : operations(p, firstPage);
    }

    private String cards(Element p, boolean firstPage) {
        StringBuilder rows = new StringBuilder();
        for (Card c : firstPage ? cards : new ArrayList<Card>()) {
            if (matches(p, "o", c.customer) && matches(p, "a", c.account) && matches(p, "s", c.status)
                    && contains(p, "cn", c.number) && contains(p, "chn", c.holderName)) {
                rows.append("<r i=\"").append(c.id).append("\" o=\"").append(c.customer).append("\" a=\"").append(c.account)
                        .append("\" b=\"").append(c.branch).append("\" cn=\"").append(BankServer.escape(c.number))
                        .append("\" en=\"").append(BankServer.escape(c.holder)).append("\" chn=\"").append(BankServer.escape(c.holderName))
                        .append("\" sn=\"").append(c.status).append("\" s=\"").append(BankServer.escape(c.statusName))
                        .append("\" t=\"").append(c.type).append("\" cc=\"").append(c.currency)
                        .append("\" ba=\"").append(c.balance).append("\" bh=\"").append(c.blocked)
                        .append("\" ed=\"").append(c.expiry).append("\"/>");
            }
        }
        return "<A v=\"1.0\"><p l=\"1\"/>" + rows + "</A>";
    }

    /** The delivery ways, the kinds of use abroad or the card statuses, as the request names them. */
    private String kinds(String name) {
        StringBuilder rows = new StringBuilder();
        if (name.equalsIgnoreCase("ccdeliverytype")) {
            for (Map.Entry<String, String[]> d : deliveryTypes.entrySet()) {
                rows.append("<r i=\"").append(d.getKey()).append("\" sn=\"").append(BankServer.escape(d.getValue()[0]))
                        .append("\" nca=\"").append(d.getValue()[1]).append("\"/>");
            }
        } else if (name.equalsIgnoreCase("ccusingabroadtype")) {
            for (Map.Entry<String, String> a : abroadTypes.entrySet()) {
                rows.append("<r n=\"").append(BankServer.escape(a.getKey())).append("\" naf=\"").append(a.getValue()).append("\"/>");
            }
        } else {
            for (Map.Entry<String, String> s : cardStatuses.entrySet()) {
                rows.append("<r s=\"").append(s.getKey()).append("\" n=\"").append(BankServer.escape(s.getValue())).append("\"/>");
            }
        }
        return "<A v=\"1.0\"><p l=\"1\"/>" + rows + "</A>";
    }

    /** The card's limits, each with its type's name. */
    private String limits(String cardId) {
        StringBuilder rows = new StringBuilder();
        for (Card c : cards) {
            for (Limit l : c.id.equals(cardId) ? c.limits : new ArrayList<Limit>()) {
                String[] type = limitTypes.getOrDefault(l.typeId, new String[]{l.typeId, ""});
                rows.append("<r i=\"").append(l.id).append("\" lti=\"").append(l.typeId).append("\" ltn=\"")
                        .append(BankServer.escape(type[0])).append("\" ls=\"").append(l.amount).append("\" lr=\"").append(l.rest)
                        .append("\"/>");
            }
        }
        return "<A v=\"1.0\"><p l=\"1\"/>" + rows + "</A>";
    }

    private String operations(Element p, boolean firstPage) {
        Card card = null;
        for (Card c : cards) {
            if (c.id.equals(p.getAttribute("i"))) {
                card = c;
            }
        }
        if (card == null) {
            return BankServer.error("P704", "No such card");
        }
        long from = parse(p.getAttribute("b"), Long.MIN_VALUE);
        long to = parse(p.getAttribute("e"), Long.MAX_VALUE - DAY);
        Map<Long, List<Operation>> days = new TreeMap<>();
        for (Operation o : firstPage ? card.operations : new ArrayList<Operation>()) {
            if (o.date >= from && o.date < to + DAY) {
                days.computeIfAbsent(o.date - Math.floorMod(o.date, DAY), k -> new ArrayList<>()).add(o);
            }
        }
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder rows = new StringBuilder();
        for (Map.Entry<Long, List<Operation>> day : days.entrySet()) {
            double in = 0, out = 0;
            StringBuilder ops = new StringBuilder();
            for (Operation o : day.getValue()) {
                if ("1".equals(o.type)) {
                    in += o.amount;
                } else {
                    out += o.amount;
                }
                ops.append("<r i=\"").append(o.id).append("\" od=\"").append(o.date).append("\" o=\"").append(o.type)
                        .append("\" ca=\"").append(o.amount).append("\" oa=\"").append(o.amount)
                        .append("\" ccc=\"").append(card.currency).append("\" cc=\"").append(card.currency)
                        .append("\" ona=\"").append(BankServer.escape(o.outlet))
                        .append("\" d=\"").append(BankServer.escape(o.description)).append("\"/>");
            }
            rows.append("<m n=\"").append(format.format(new Date(day.getKey()))).append("\"")
                    .append(in > 0 ? " in=\"" + in + "\"" : "").append(out > 0 ? " out=\"" + out + "\"" : "")
                    .append(">").append(ops).append("</m>");
        }
        return "<A v=\"1.0\"><ds l=\"1\"/>" + rows + "</A>";
    }

    private static boolean matches(Element p, String attribute, String value) {
        String wanted = p.getAttribute(attribute);
        return wanted.isEmpty() || wanted.equals(value);
    }

    private static boolean contains(Element p, String attribute, String value) {
        String wanted = p.getAttribute(attribute);
        return wanted.isEmpty() || value.toLowerCase().contains(wanted.toLowerCase());
    }

    private static long parse(String value, long fallback) {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
