package bankserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The main screen's area of the stand-in bank server: customers and branches, accounts with their
 * balances and their rename, banners (shown, clicked, hidden), must-read counts, document status
 * counts, account restrictions and the card index. It answers from the state below, which a test
 * may change; a customer's licence answers unpaid until a test sets it paid.
 */
public class AccountsArea implements Area {

    public static class Customer {
        public final String id;
        public String name;
        public String inn;
        public String kpp = "770101001";
        /** The licence flags li and lp: "0" (unpaid) unless a test sets them. */
        public String licenceInfo = "0";
        public String licencePaid = "0";
        /** Restrictions and card index shown: "restrictions,filings", each 0 or 1. */
        public String seizures = "1,1";
        /** Letters from the bank shown: "1" or "0". */
        public String lettersFromBank = "1";
        /** SBP (fast payments): new QR codes, transfers and refunds allowed ("1"), and the SBP member id. */
        public String sbpQr = "1";
        public String sbpTransfers = "1";
        public String sbpRefunds = "0";
        public String sbpId = "";
        /** The signature scheme of the user for this customer (auth access, org ps): "1" single only, "2" other cases, "" none. */
        public String signatureScheme = "";
        /** Cancellation requests (revoking a payment) offered: "1" or "0". */
        public String cancellationRequests = "1";
        /** Corporate cards offered, and their limit change, block, unblock, reissue, use abroad: each 0 or 1. */
        public String corpCards = "1,1,1,1,1,1";
        /** "1" when the customer may chat with the bank. */
        public String chat = "0";
        /** The counterparty check (traffic light) offered: "1" or "0". */
        public String trafficLight = "1";
        /** Paying by a photo of an invoice or receipt allowed ("1"). */
        public String photoPay = "0";
        /** Utility (ZhKU) payments allowed ("1"). */
        public String utilities = "0";
        /** Invoices and acts offered (aa): "1" or "0". */
        public String invoices = "0";
        /** Currency transfers offered (ct): "1" or "0". */
        public String curTransfers = "1";
        /** The customer's addresses by their type (juridical, international). */
        public final Map<String, String> addresses = new LinkedHashMap<>();

        public Customer(String id, String name, String inn) {
            this.id = id;
            this.name = name;
            this.inn = inn;
        }
    }

    public static class Account {
        public final String id;
        public final String number;
        public final Customer customer;
        public final String currency;
        public final String isoNumber;
        public String name;
        public String clientName = "";
        /** An ordinary settlement account; the app leaves types 0 and 4 out of payments. */
        public int type = 1;
        public double balance;
        public double available;
        public double seizure;
        public double filing;

        public Account(String id, String number, Customer customer, String currency, String isoNumber,
                       double balance) {
            this.id = id;
            this.number = number;
            this.customer = customer;
            this.currency = currency;
            this.isoNumber = isoNumber;
            this.name = "р/с"; // as the bank names a settlement account
            this.balance = balance;
            this.available = balance;
        }
    }

    public static class Banner {
        public final String id;
        public final String name;
        /** "FullscreenType" or "BlockType". */
        public final String type;
        public String link = "";
        public String color = "FFFFFF";
        public int priority;
        public int duration = 3;

        public Banner(String id, String name, String type) {
            this.id = id;
            this.name = name;
            this.type = type;
        }
    }

    public String branchId = "B1";
    public String branchName = "Head office";
    public String bic = "044525000";
    public String corrAccount = "30101810400000000225";

    public final List<Customer> customers = new ArrayList<>();
    public final List<Account> accounts = new ArrayList<>();
    public final List<Banner> banners = new ArrayList<>();
    public final List<String> closeReasons = new ArrayList<>();
    /** Document types whose signing the bank has confirmed first with a code of the user's signing tool. */
    public final List<String> signConfirmed = new ArrayList<>();
    public int swipeSeconds = 5;
    /** Banner ids clicked, and hidden with "id|reason|note", in the order received. */
    public final List<String> clicked = new ArrayList<>();
    public final List<String> hidden = new ArrayList<>();
    /** Must-read document type -> "1" when there is something to read. */
    public final Map<String, String> mustRead = new LinkedHashMap<>();
    /** Document type -> status -> count. */
    public final Map<String, Map<String, Integer>> documentCounts = new LinkedHashMap<>();
    /** Account number -> restriction (attribute -> value), as the list sends them. */
    public final Map<String, List<Map<String, String>>> restrictions = new LinkedHashMap<>();
    public final Map<String, List<Map<String, String>>> filings = new LinkedHashMap<>();

    public AccountsArea() {
        Customer customer = new Customer("C1", "Alpha LLC", "7701000001");
        customer.addresses.put("juridical", "1 Tverskaya St., Moscow, 125009");
        customer.addresses.put("international", "1 Tverskaya St., Moscow, 125009, Russia");
        customers.add(customer);
        accounts.add(new Account("1001", "40702810900000000001", customer, "RUR", "810", 125000.50));
        accounts.add(new Account("1002", "40702840900000000002", customer, "USD", "840", 3200.00));
        mustRead.put("News", "0");
        mustRead.put("FreeDocFromBank", "0");
    }

    public Customer customer(String id) {
        for (Customer customer : customers) {
            if (customer.id.equals(id)) {
                return customer;
            }
        }
        return null;
    }

    public Account account(String idOrNumber) {
        for (Account account : accounts) {
            if (account.id.equals(idOrNumber) || account.number.equals(idOrNumber)) {
                return account;
            }
        }
        return null;
    }

    @Override
    public String answer(Request request, BankServer server) {
        String kind = request.type() + "/" + request.name().toLowerCase() + "/" + request.context();
        switch (kind) {
            case "dictionary/filter/user":
            case "dictionary/account/user":
            case "dictionary/rename/account":
            case "dictionary/banner/":
            case "dictionary/banner/siteclick":
            case "dictionary/banner/dontshow":
            case "count/mandatory/notification":
            case "document/alldocs/countall":
            case "dictionary/accountseizure/user":
            case "dictionary/warningcard/user":
                break;
            default:
                return null;
        }
        if (!server.isSignedIn(request)) {
            return BankServer.error("S103", "The session has expired");
        }
        Element p = request.element("p");
        switch (kind) {
            case "dictionary/filter/user":
                return customersAndBranches();
            case "dictionary/account/user":
                return accountList();
            case "dictionary/rename/account":
                return rename(p);
            case "dictionary/banner/":
                return bannerConfig();
            case "dictionary/banner/siteclick":
                clicked.add(p.getAttribute("i"));
                return "<A v=\"1.0\"/>";
            case "dictionary/banner/dontshow":
                return hide(p);
            case "count/mandatory/notification":
                return mandatoryCounts(request, server);
            case "document/alldocs/countall":
                return statusCounts(request, server);
            case "dictionary/accountseizure/user":
                return page(restrictions, p);
            default:
                return page(filings, p);
        }
    }

    private String customersAndBranches() {
        StringBuilder answer = new StringBuilder("<A v=\"1.0\">");
        answer.append("<f i=\"").append(esc(branchId)).append("\" n=\"").append(esc(branchName))
                .append("\" p=\"").append(esc(branchName)).append("\" b=\"").append(esc(bic))
                .append("\" a=\"").append(esc(corrAccount)).append("\" e=\"0\"/>");
        for (Customer customer : customers) {
            answer.append("<c i=\"").append(esc(customer.id)).append("\" n=\"").append(esc(customer.name))
                    .append("\" q=\"").append(esc(customer.name)).append("\" a=\"").append(esc(customer.inn)).append("\" w=\"").append(esc(customer.kpp))
                    .append("\" li=\"").append(esc(customer.licenceInfo)).append("\" lp=\"").append(esc(customer.licencePaid))
                    .append("\" as=\"").append(esc(customer.seizures)).append("\" fb=\"").append(esc(customer.lettersFromBank))
                    .append("\" eqr=\"").append(esc(customer.sbpQr)).append("\" pas=\"").append(esc(customer.sbpTransfers))
                    .append("\" pcb=\"").append(esc(customer.sbpRefunds)).append("\" idsbp=\"").append(esc(customer.sbpId))
                    .append("\" cr=\"").append(esc(customer.cancellationRequests))
                    .append("\" cc=\"").append(esc(customer.corpCards))
                    .append("\" ch=\"").append(esc(customer.chat)).append("\" ph=\"").append(esc(customer.photoPay))
                    .append("\" sv=\"").append(esc(customer.trafficLight))
                    .append("\" zku=\"").append(esc(customer.utilities)).append("\" aa=\"").append(esc(customer.invoices))
                    .append("\" ct=\"").append(esc(customer.curTransfers)).append("\">");
            customer.addresses.forEach((type, address) -> answer.append("<a a=\"").append(esc(address))
                    .append("\" t=\"").append(esc(type)).append("\" tr=\"\"/>"));
            answer.append("</c>");
            answer.append("<v f=\"").append(esc(branchId)).append("\" c=\"").append(esc(customer.id)).append("\"/>");
        }
        answer.append("<confirmation>");
        signConfirmed.forEach(type -> answer.append("<d type=\"").append(esc(type)).append("\" sign=\"1\"/>"));
        answer.append("</confirmation>");
        return answer.append("</A>").toString();
    }

    private String accountList() {
        StringBuilder answer = new StringBuilder("<A v=\"1.0\">");
        for (Account account : accounts) {
            answer.append("<A id=\"").append(esc(account.id)).append("\" a=\"").append(esc(account.number))
                    .append("\" f=\"").append(esc(branchId)).append("\" o=\"").append(esc(account.customer.id))
                    .append("\" t=\"").append(account.type).append("\" e=\"").append(esc(account.name))
                    .append("\" clientName=\"").append(esc(account.clientName))
                    .append("\" v=\"").append(esc(account.currency)).append("\" y=\"").append(esc(account.isoNumber))
                    .append("\" b=\"").append(account.balance).append("\" ab=\"").append(account.available)
                    .append("\" sa=\"").append(account.seizure).append("\" sdoc=\"").append(account.filing)
                    .append("\"/>");
        }
        return answer.append("</A>").toString();
    }

    private String rename(Element p) {
        Account account = p == null ? null : account(p.getAttribute("i"));
        String name = p == null ? "" : p.getAttribute("n");
        if (account == null) {
            return BankServer.error("P704", "No such account");
        }
        if (name.trim().isEmpty()) {
            return "<A v=\"1.0\"><s v=\"0\"/></A>";
        }
        account.clientName = name;
        return "<A v=\"1.0\"><s v=\"1\"/></A>";
    }

    private String bannerConfig() {
        StringBuilder answer = new StringBuilder("<A v=\"1.0\">");
        for (String type : new String[]{"FullscreenType", "BlockType"}) {
            answer.append('<').append(type).append('>');
            for (Banner banner : banners) {
                if (banner.type.equals(type)) {
                    answer.append("<banner id=\"").append(esc(banner.id)).append("\" name=\"").append(esc(banner.name))
                            .append("\" link=\"").append(esc(banner.link)).append("\" bcg=\"").append(esc(banner.color))
                            .append("\" priority=\"").append(banner.priority).append("\" showingDuration=\"")
                            .append(banner.duration).append("\"/>");
                }
            }
            answer.append("</").append(type).append('>');
        }
        answer.append("<BlockTypeSwipeDuration value=\"").append(swipeSeconds).append("\"/>");
        for (int i = 0; i < closeReasons.size(); i++) {
            answer.append("<closeReason priority=\"").append(i + 1).append("\" memo=\"").append(i + 1)
                    .append("\" value=\"").append(esc(closeReasons.get(i))).append("\"/>");
        }
        return answer.append("</A>").toString();
    }

    private String hide(Element p) {
        String id = p.getAttribute("i");
        hidden.add(id + "|" + p.getAttribute("r") + "|" + p.getAttribute("n"));
        banners.removeIf(banner -> banner.id.equals(id));
        return "<A v=\"1.0\"/>";
    }

    /** News to read: set here, or an unread must-read item the news area keeps. */
    private String mandatoryCounts(Request request, BankServer server) {
        StringBuilder answer = new StringBuilder("<A v=\"1.0\">");
        NodeList types = request.document.getElementsByTagName("t");
        for (int i = 0; i < types.getLength(); i++) {
            String type = ((Element) types.item(i)).getAttribute("n");
            String value = "News".equals(type) && server.area(NewsArea.class).news.stream()
                    .anyMatch(news -> news.mustRead && !news.read) ? "1" : mustRead.get(type);
            answer.append("<d type=\"").append(esc(type)).append("\" o=\"").append(value == null ? "0" : esc(value))
                    .append("\"/>");
        }
        return answer.append("</A>").toString();
    }

    /** The counts a test set, plus the documents the bank keeps, of each asked type by status. */
    private String statusCounts(Request request, BankServer server) {
        StringBuilder answer = new StringBuilder("<A v=\"1.0\">");
        NodeList types = request.document.getElementsByTagName("t");
        for (int i = 0; i < types.getLength(); i++) {
            String type = ((Element) types.item(i)).getAttribute("n");
            answer.append("<d type=\"").append(esc(type)).append("\">");
            Map<String, Integer> counts = new LinkedHashMap<>(documentCounts.getOrDefault(type, Map.of()));
            for (DocumentsArea.Doc doc : server.area(DocumentsArea.class).documents.values()) {
                if (type.equals(doc.type)) {
                    counts.merge(String.valueOf(doc.status), 1, Integer::sum);
                }
            }
            for (Map.Entry<String, Integer> count : counts.entrySet()) {
                answer.append("<c s=\"").append(esc(count.getKey())).append("\" v=\"").append(count.getValue())
                        .append("\"/>");
            }
            answer.append("</d>");
        }
        return answer.append("</A>").toString();
    }

    /**
     * One list of restrictions or filings of the account named in "a", or of all the accounts of
     * the customer in "o" (any, when none) when no account is named, those with the decision or
     * document number asked in "dn", the restriction status in "as", the document type in "dt" and
     * the acceptance in "ar" when asked; everything is one page.
     */
    private String page(Map<String, List<Map<String, String>>> lists, Element p) {
        StringBuilder answer = new StringBuilder("<A v=\"1.0\"><p l=\"1\"/>");
        List<Map<String, String>> rows = lists.get(p.getAttribute("a"));
        if (p.getAttribute("a").isEmpty()) {
            rows = new ArrayList<>();
            for (Map.Entry<String, List<Map<String, String>>> list : lists.entrySet()) {
                Account account = account(list.getKey());
                if (account != null && (p.getAttribute("o").isEmpty() || account.customer.id.equals(p.getAttribute("o")))) {
                    rows.addAll(list.getValue());
                }
            }
        }
        if (rows != null && "0".equals(p.getAttribute("p"))) {
            for (Map<String, String> row : rows) {
                if (!matches(p, row, "dn", "dn") || !matches(p, row, "as", "as") || !matches(p, row, "dt", "dts")
                        || !matches(p, row, "ar", "ar")) {
                    continue;
                }
                answer.append("<r");
                for (Map.Entry<String, String> attribute : row.entrySet()) {
                    answer.append(' ').append(attribute.getKey()).append("=\"").append(esc(attribute.getValue()))
                            .append('"');
                }
                answer.append("/>");
            }
        }
        return answer.append("</A>").toString();
    }

    /** Whether the row's attribute holds what the request asks in its own attribute (anything when not asked). */
    private static boolean matches(Element p, Map<String, String> row, String asked, String attribute) {
        return p.getAttribute(asked).isEmpty() || p.getAttribute(asked).equals(row.get(attribute));
    }

    private static String esc(String text) {
        return BankServer.escape(text);
    }

    @Override
    public String[][] kinds() {
        return new String[][]{
                {"dictionary", "filter", "user", "1.0"},
                {"dictionary", "account", "user", "1.0"},
                {"dictionary", "rename", "account", "1.0"},
                {"dictionary", "banner", "", "1.0"},
                {"dictionary", "banner", "siteclick", "1.0"},
                {"dictionary", "banner", "dontshow", "1.0"},
                {"count", "mandatory", "notification", "1.0"},
                {"document", "alldocs", "countall", "1.0"},
                {"dictionary", "accountseizure", "user", "1.0"},
                {"dictionary", "warningcard", "user", "1.0"},
        };
    }
}
