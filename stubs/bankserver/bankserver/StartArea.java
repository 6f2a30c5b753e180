package bankserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The start: the server configuration (GET config.xml: the bank path and the SID header's name),
 * the versions of the request kinds the stand-in answers, the style and the bank information.
 */
public class StartArea implements Area {

    public String bankUrl = "mobile";
    public String sidHeader = "SID";
    public String styleHash = "1";

    public String bic = "044525000";
    public String bankName = "Test Bank";
    public String phone = "+7 800 000-00-00";
    public String email = "bank@127.0.0.1";
    /** The bank's news page (its first service), opened by the sign-in screen's news link; none when empty. */
    public String newsUrl = "";
    /** "1" when the bank sends push messages. */
    public String pushOn = "0";
    /** The longest purpose of payment the bank takes. */
    public int groundMaxLength = 210;
    /** Payment order statuses ("1;5") in which an order is not forwarded; none offers no forwarding. */
    public String paymentForwardStatuses = "";
    /** "1" while the bank lets payments go whatever their receiver's check says (the app then checks receivers by INN). */
    public String trafficLight = "1";
    /** "1" while the bank lets the app look counterparties up by INN (with the customer's service). */
    public String counterpartData = "1";
    /** Account masks ("40802;...") of sole proprietors and of the budget's receiving accounts (ai, ap). */
    public String soleProprietorAccounts = "40802";
    public String budgetAccounts = "03100;40101";
    /** Payer statuses (101, "09;24") for which a budget payment names another payer INN (n); none when empty. */
    public String payerInnStatuses = "";
    /** The bank's system type; the app works only with 0. */
    public int system = 0;

    /**
     * Functionality settings by section (auth, menu, smscrypto ...): name -> value. The VAT law of
     * 20% (since 1 January 2019) and the payment order's notice to the receiver by e-mail and phone are on.
     */
    public final Map<String, Map<String, String>> settings = new LinkedHashMap<>(Map.of(
            "law", new LinkedHashMap<>(Map.of("ccNDS20", "1546300800000")),
            "paymentOrder", new LinkedHashMap<>(Map.of("notificationContractor", "email,phone"))));

    @Override
    public String answer(Request request, BankServer server) {
        if ("GET".equals(request.method) && request.path.endsWith("/config.xml")) {
            return "<A v=\"1.0\"><bankUrl>" + BankServer.escape(bankUrl) + "</bankUrl>"
                    + "<HttpHeaders><info name=\"" + BankServer.escape(sidHeader) + "\"/></HttpHeaders></A>";
        }
        if ("versionsinfo".equalsIgnoreCase(request.type()) || "versionsinfo".equalsIgnoreCase(request.name())) {
            StringBuilder answer = new StringBuilder("<A v=\"1.0\">");
            for (String[] kind : server.kinds()) {
                answer.append("<i t=\"").append(kind[0]).append("\" n=\"").append(kind[1])
                        .append("\" c=\"").append(kind[2]).append("\" v=\"").append(kind[3]).append("\"/>");
            }
            return answer.append("</A>").toString();
        }
        if (request.is("dictionary", "style40", "")) {
            return "<A v=\"1.0\"><hash>" + BankServer.escape(styleHash) + "</hash></A>";
        }
        if ("bank".equalsIgnoreCase(request.type()) || "bank".equalsIgnoreCase(request.name())) {
            StringBuilder answer = new StringBuilder("<A v=\"1.0\"><s ph=\"" + BankServer.escape(pushOn)
                    + "\" gl=\"" + groundMaxLength + "\" spp=\"" + BankServer.escape(paymentForwardStatuses) + "\" i=\"" + BankServer.escape(trafficLight)
                    + "\" f=\"" + BankServer.escape(counterpartData)
                    + "\" ai=\"" + BankServer.escape(soleProprietorAccounts) + "\" ap=\"" + BankServer.escape(budgetAccounts) + "\" n=\"" + BankServer.escape(payerInnStatuses)
                    + "\"/><settings>");
            for (Map.Entry<String, Map<String, String>> section : settings.entrySet()) {
                answer.append('<').append(section.getKey()).append('>');
                for (Map.Entry<String, String> item : section.getValue().entrySet()) {
                    answer.append("<f n=\"").append(BankServer.escape(item.getKey()))
                            .append("\" v=\"").append(BankServer.escape(item.getValue())).append("\"/>");
                }
                answer.append("</").append(section.getKey()).append('>');
            }
            return answer.append("</settings><b b=\"").append(bic).append("\" s=\"").append(system)
                    .append("\" i=\"1\" n=\"").append(BankServer.escape(bankName)).append("\" a=\"")
                    .append(BankServer.escape(bankName)).append("\" dt=\"3\" e=\"").append(BankServer.escape(email))
                    .append("\" p=\"").append(BankServer.escape(phone)).append("\">")
                    .append(newsUrl.isEmpty() ? "" : "<service id=\"1\" url=\"" + BankServer.escape(newsUrl) + "\"/>")
                    .append("</b></A>").toString();
        }
        return null;
    }

    @Override
    public String[][] kinds() {
        return new String[][]{{"dictionary", "style40", "", "1.0"}};
    }
}
