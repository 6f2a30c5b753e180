package bankserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Account statements and their analytics: the statement by day (dictionary/statementdocsbyday/all,
 * or statementdocs/all), the turnovers by day, or by month over 31 days, for the bar chart
 * (statementgraph40/all) and the inflows or outflows by counterparty for the pie chart
 * (statement/analytic). It answers from the operations below, which a test adds; each request is
 * filtered by its accounts and period.
 */
public class StatementArea implements Area {

    public static class Operation {
        public final String account;
        /** Milliseconds, UTC. */
        public final long date;
        /** True for money in (credit), false for money out. */
        public final boolean incoming;
        public final double amount;
        public final String counterparty;
        public final String counterpartyAccount;
        public final String purpose;
        public String number = "1";
        public final String id;
        /** The counterparty's INN and KPP, its bank's BIC, name and correspondent account; none unless a test sets them. */
        public String inn = "", kpp = "", bankBic = "", bankName = "", bankCorrAccount = "";
        /** The BIC of the bank keeping the account, by which a payment repeated from the statement finds its payer account. */
        public String bic = "044525000";

        public Operation(String account, long date, boolean incoming, double amount, String counterparty,
                         String counterpartyAccount, String purpose) {
            this.account = account;
            this.date = date;
            this.incoming = incoming;
            this.amount = amount;
            this.counterparty = counterparty;
            this.counterpartyAccount = counterpartyAccount;
            this.purpose = purpose;
            this.id = "S" + date + "_" + Math.abs((account + counterparty + amount).hashCode());
        }
    }

    private static final long DAY = 24L * 3600 * 1000;

    public final List<Operation> operations = new ArrayList<>();

    @Override
    public String[][] kinds() {
        return new String[][]{
                {"dictionary", "statementdocsbyday", "all", "1.0"}, {"dictionary", "statementdocs", "all", "1.0"},
                {"dictionary", "statementgraph40", "all", "1.0"}, {"dictionary", "statement", "analytic", "1.0"}};
    }

    @Override
    public synchronized String answer(Request request, BankServer server) {
        boolean docs = request.is("dictionary", "statementdocsbyday", "all") || request.is("dictionary", "statementdocs", "all");
        boolean graph = request.is("dictionary", "statementgraph40", "all");
        boolean analytic = request.is("dictionary", "statement", "analytic");
        if (!docs && !graph && !analytic) {
            return null;
        }
        if (!server.isSignedIn(request)) {
            return BankServer.error("S103", "The session has expired");
        }
        Element p = request.element("p");
        List<Operation> chosen = select(p);
        if (docs) {
            // One page holds everything: later pages are empty and DS l="1" says there is no more.
            return statement(p.getAttribute("p").isEmpty() || "0".equals(p.getAttribute("p")) ? chosen : new ArrayList<>());
        }
        return graph ? graph(chosen, p) : analytic(chosen, "1".equals(p.getAttribute("t")));
    }

    /**
     * The operations of the request's accounts within its period (s..e, days in milliseconds), with
     * the counterparty accounts it names (s elements) if any.
     */
    List<Operation> select(Element p) {
        List<String> accounts = new ArrayList<>();
        NodeList list = p.getElementsByTagName("a");
        for (int i = 0; i < list.getLength(); i++) {
            accounts.add(((Element) list.item(i)).getAttribute("a"));
        }
        List<String> counterparties = new ArrayList<>();
        NodeList named = p.getElementsByTagName("s");
        for (int i = 0; i < named.getLength(); i++) {
            counterparties.add(((Element) named.item(i)).getAttribute("a"));
        }
        long from = parse(p.getAttribute("s"), Long.MIN_VALUE);
        long to = parse(p.getAttribute("e"), Long.MAX_VALUE - DAY);
        List<Operation> chosen = new ArrayList<>();
        for (Operation operation : operations) {
            if ((accounts.isEmpty() || accounts.contains(operation.account))
                    && (counterparties.isEmpty() || counterparties.contains(operation.counterpartyAccount))
                    && operation.date >= from && operation.date < to + DAY) {
                chosen.add(operation);
            }
        }
        chosen.sort((a, b) -> Long.compare(a.date, b.date));
        return chosen;
    }

    private String statement(List<Operation> chosen) {
        double in = 0, out = 0;
        Map<Long, List<Operation>> days = byDay(chosen);
        StringBuilder rows = new StringBuilder();
        for (Map.Entry<Long, List<Operation>> day : days.entrySet()) {
            double dayIn = 0, dayOut = 0;
            StringBuilder docs = new StringBuilder();
            for (Operation o : day.getValue()) {
                if (o.incoming) {
                    dayIn += o.amount;
                } else {
                    dayOut += o.amount;
                }
                docs.append("<D ").append(attributes(o)).append("/>");
            }
            in += dayIn;
            out += dayOut;
            rows.append("<M n=\"").append(format(day.getKey())).append("\"")
                    .append(dayIn > 0 ? " c=\"" + dayIn + "\"" : "").append(dayOut > 0 ? " d=\"" + dayOut + "\"" : "")
                    .append(">").append(docs).append("</M>");
        }
        return "<A v=\"1.0\"><DS l=\"1\"/><S c=\"" + in + "\" d=\"" + out + "\" n=\"0\"/>" + rows + "</A>";
    }

    /**
     * An operation's row as the app reads it: c the counterparty, s the account's own number, n the
     * document number, o 1 for money in and 0 for money out, a the counterparty's account, vo the
     * kind of operation (01, a payment order); bp and ns the counterparty and its account again,
     * where a payment repeated from the statement reads them; i and kpp the counterparty's INN and KPP,
     * e, f and k its bank's BIC, name and correspondent account; ncod the BIC of the account's bank.
     */
    static String attributes(Operation o) {
        return "id=\"PaymentOrder\" vo=\"01\" operid=\"" + o.id + "\" c=\"" + BankServer.escape(o.counterparty)
                + "\" s=\"" + BankServer.escape(o.account) + "\" n=\"" + BankServer.escape(o.number)
                + "\" o=\"" + (o.incoming ? 1 : 0) + "\" p=\"" + o.amount + "\" t=\"" + o.date
                + "\" a=\"" + BankServer.escape(o.counterpartyAccount) + "\" bp=\"" + BankServer.escape(o.counterparty)
                + "\" ns=\"" + BankServer.escape(o.counterpartyAccount) + "\" d=\"" + BankServer.escape(o.purpose)
                + "\" i=\"" + BankServer.escape(o.inn) + "\" kpp=\"" + BankServer.escape(o.kpp) + "\" e=\"" + BankServer.escape(o.bankBic)
                + "\" f=\"" + BankServer.escape(o.bankName) + "\" k=\"" + BankServer.escape(o.bankCorrAccount)
                + "\" ncod=\"" + BankServer.escape(o.bic) + "\"";
    }

    /**
     * Per day: c the money in, d the money out, t the day (milliseconds); for a period (s..e) over 31
     * days, per month, as the app's chart keys its bars then: t the month's last day, or e in e's month.
     */
    private String graph(List<Operation> chosen, Element p) {
        long from = parse(p.getAttribute("s"), 0), to = parse(p.getAttribute("e"), System.currentTimeMillis() / DAY * DAY);
        Map<Long, List<Operation>> keyed = Math.abs(to - from) / DAY > 31 ? byMonth(chosen, to) : byDay(chosen);
        StringBuilder rows = new StringBuilder();
        for (Map.Entry<Long, List<Operation>> day : keyed.entrySet()) {
            double in = 0, out = 0;
            for (Operation o : day.getValue()) {
                if (o.incoming) {
                    in += o.amount;
                } else {
                    out += o.amount;
                }
            }
            rows.append("<d t=\"").append(day.getKey()).append("\" c=\"").append(in).append("\" d=\"").append(out).append("\"/>");
        }
        return "<A v=\"1.0\"><ds>" + rows + "</ds></A>";
    }

    /** The money in (or out) by counterparty, largest first, numbered 1, 2 ... as categories. */
    private String analytic(List<Operation> chosen, boolean incoming) {
        Map<String, Double> sums = new LinkedHashMap<>();
        for (Operation o : chosen) {
            if (o.incoming == incoming) {
                sums.merge(o.counterparty, o.amount, Double::sum);
            }
        }
        List<Map.Entry<String, Double>> sorted = new ArrayList<>(sums.entrySet());
        sorted.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < sorted.size(); i++) {
            rows.append("<d n=\"").append(BankServer.escape(sorted.get(i).getKey())).append("\" o=\"").append(i + 1)
                    .append("\" s=\"").append(sorted.get(i).getValue()).append("\"/>");
        }
        return "<A v=\"1.0\"><a>" + rows + "</a></A>";
    }

    private static Map<Long, List<Operation>> byDay(List<Operation> chosen) {
        Map<Long, List<Operation>> days = new TreeMap<>();
        for (Operation o : chosen) {
            days.computeIfAbsent(o.date - Math.floorMod(o.date, DAY), k -> new ArrayList<>()).add(o);
        }
        return days;
    }

    private static Map<Long, List<Operation>> byMonth(List<Operation> chosen, long end) {
        Map<Long, List<Operation>> months = new TreeMap<>();
        Calendar last = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        for (Operation o : chosen) {
            last.setTimeInMillis(o.date - Math.floorMod(o.date, DAY));
            last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH));
            months.computeIfAbsent(Math.min(last.getTimeInMillis(), end), k -> new ArrayList<>()).add(o);
        }
        return months;
    }

    private static long parse(String value, long fallback) {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String format(long day) {
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(day));
    }
}
