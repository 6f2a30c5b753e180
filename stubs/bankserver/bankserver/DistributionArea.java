package bankserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Statement mailing subscriptions (dictionary/StatementDistribution): an account's list (headers),
 * saving a new or changed one (put, its fields as {@code <p n v/>}) and deleting one (delete).
 * The subscriptions below are what the app saved; a test may add or look at them.
 */
public class DistributionArea implements Area {

    /** Field name (BankRecordID, CustomerBankRecordID, Account, ExportEmail, ExportPeriodCode, ExportFormatCode) -> value. */
    public final List<Map<String, String>> distributions = new ArrayList<>();
    private int lastId;

    @Override
    public String[][] kinds() {
        return new String[][]{
                {"dictionary", "StatementDistribution", "headers", "1.0"}, {"dictionary", "StatementDistribution", "put", "1.0"},
                {"dictionary", "StatementDistribution", "delete", "1.0"}};
    }

    @Override
    public synchronized String answer(Request request, BankServer server) {
        if (!request.type().equals("dictionary") || !request.name().equalsIgnoreCase("StatementDistribution")) {
            return null;
        }
        if (!server.isSignedIn(request)) {
            return BankServer.error("S103", "The session has expired");
        }
        switch (request.context()) {
            case "headers":
                return headers(request.element("p"));
            case "put":
                return save(request.document.getDocumentElement().getElementsByTagName("p"));
            case "delete":
                String id = request.element("p").getAttribute("a");
                return "<A v=\"1.0\"><s v=\"" + (distributions.removeIf(d -> id.equals(d.get("BankRecordID"))) ? 1 : 0) + "\"/></A>";
            default:
                return null;
        }
    }

    /** The account's subscriptions, all on the first page. */
    private String headers(Element p) {
        StringBuilder rows = new StringBuilder();
        if (p.getAttribute("p").isEmpty() || "0".equals(p.getAttribute("p"))) {
            for (Map<String, String> d : distributions) {
                if (p.getAttribute("a").equals(d.get("Account"))) {
                    rows.append("<a i=\"").append(BankServer.escape(d.get("BankRecordID")))
                            .append("\" g=\"").append(BankServer.escape(d.get("CustomerBankRecordID")))
                            .append("\" a=\"").append(BankServer.escape(d.get("Account")))
                            .append("\" p=\"").append(BankServer.escape(d.get("ExportPeriodCode")))
                            .append("\" f=\"").append(BankServer.escape(d.get("ExportFormatCode")))
                            .append("\" e=\"").append(BankServer.escape(d.get("ExportEmail"))).append("\"/>");
                }
            }
        }
        return "<A v=\"1.0\"><ds l=\"1\"/>" + rows + "</A>";
    }

    /** A subscription without a BankRecordID is new and gets one; one with an id replaces the old. */
    private String save(NodeList fields) {
        Map<String, String> saved = new LinkedHashMap<>();
        for (int i = 0; i < fields.getLength(); i++) {
            Element field = (Element) fields.item(i);
            saved.put(field.getAttribute("n"), field.getAttribute("v"));
        }
        if (saved.getOrDefault("ExportEmail", "").isEmpty() || saved.getOrDefault("Account", "").isEmpty()) {
            return "<A v=\"1.0\"><s v=\"0\"/></A>";
        }
        String id = saved.getOrDefault("BankRecordID", "");
        if (id.isEmpty()) {
            saved.put("BankRecordID", "SD" + (++lastId));
        } else {
            distributions.removeIf(d -> id.equals(d.get("BankRecordID")));
        }
        distributions.add(saved);
        return "<A v=\"1.0\"><s v=\"1\"/></A>";
    }
}
