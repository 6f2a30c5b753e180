package bankserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * The bank side of PayControl (request context "elbetor"): the keys registered to the user
 * (dictionary keys, add, delete and checkkey, each key a row {@code <r pcid id n/>} with the
 * service status {@code <s v/>}), and the transactions the app starts and checks
 * ({@code <name>/start|check/elbetor} with {@code <u>profile</u>}), answered with
 * {@code <pc r trid z/>}: r 1 confirmed, 2 declined, 0 still waiting; z the number of keys.
 * A transaction is confirmed or declined by the PayControl side through resolve(); the bank's other
 * areas start their own (start), a document's signing or an operation's confirmation.
 */
public class ElbeTorArea implements Area {

    /** A key the user registered: its PayControl id, the bank's record id and the organization. */
    public static class Key {
        public final String pcid;
        public final String id;
        public final String organization;

        public Key(String pcid, String id, String organization) {
            this.pcid = pcid;
            this.id = id;
            this.organization = organization;
        }
    }

    /** A transaction the app started; state 0 waiting, 1 confirmed, 2 declined. */
    public static class Transaction {
        public final String id;
        public final String name;
        public final String profile;
        public final String bindName;
        public int state;
        /** What the bank does once the transaction is confirmed (a document signed), or null. */
        Runnable confirmed;

        Transaction(String id, String name, String profile, String bindName) {
            this.id = id;
            this.name = name;
            this.profile = profile;
            this.bindName = bindName;
        }
    }

    public final Map<String, Key> keys = new LinkedHashMap<>();
    public final List<Transaction> transactions = new ArrayList<>();
    /** The service status the keys answers carry ("1" on). */
    public boolean active = true;
    public String organization = "LLC Stand-in";
    /** The PayControl server a started transaction waits on for its key's confirmation, if any. */
    public PayControlServer payControl;

    /** Confirms (or declines) a started transaction; false when no transaction has that id. */
    public boolean resolve(String transactionId, boolean confirmed) {
        // Under the lock of the bank's answers: a confirmation may change another area's state.
        synchronized (BankServer.class) {
            for (Transaction transaction : transactions) {
                if (transaction.id.equals(transactionId)) {
                    transaction.state = confirmed ? 1 : 2;
                    if (confirmed && transaction.confirmed != null) {
                        transaction.confirmed.run();
                    }
                    return true;
                }
            }
            return false;
        }
    }

    /** Starts a transaction; one with a key waits in PayControl for that key's confirmation, showing the text. */
    synchronized Transaction start(String name, String profile, String bindName, String key, String text) {
        Transaction transaction = new Transaction("tr" + (transactions.size() + 1), name, profile, bindName);
        transactions.add(transaction);
        if (payControl != null && key != null) {
            payControl.transactions.add(new PayControlServer.Transaction(transaction.id, key, text));
        }
        return transaction;
    }

    @Override
    public synchronized String answer(Request request, BankServer server) {
        if (!"elbetor".equals(request.context())) {
            return null;
        }
        String type = request.type();
        String name = request.name();
        Element p = request.element("p");
        String keyId = p != null ? p.getAttribute("k") : "";
        if ("dictionary".equals(type)) {
            switch (name) {
                case "add":
                    if (!keyId.isEmpty() && !keys.containsKey(keyId)) {
                        keys.put(keyId, new Key(keyId, String.valueOf(keys.size() + 1), organization));
                    }
                    return keysAnswer();
                case "delete":
                    keys.remove(keyId);
                    return keysAnswer();
                case "keys":
                    return keysAnswer();
                case "checkkey":
                    return "<A v=\"1.0\"><s v=\"" + (keys.containsKey(keyId) ? "1" : "0") + "\"/></A>";
                default:
                    return null;
            }
        }
        Element u = request.element("u");
        String profile = u != null ? u.getTextContent() : "";
        if ("start".equals(name)) {
            String key = keys.isEmpty() ? null : keys.containsKey(profile) ? profile : keys.keySet().iterator().next();
            return pcAnswer(start(type, profile, p != null ? p.getAttribute("n") : "", key, type));
        }
        if ("check".equals(name)) {
            Transaction last = null;
            for (Transaction transaction : transactions) {
                if (transaction.name.equals(type) && transaction.profile.equals(profile)) {
                    last = transaction;
                }
            }
            if (last != null && last.state == 1 && "auth".equals(type)) {
                server.area(AuthArea.class).confirm(request);
            }
            if (last != null && last.state == 1 && "managedevice".equals(type)) {
                server.area(DevicesArea.class).confirm(request, last.bindName);
            }
            return last != null ? pcAnswer(last) : BankServer.error("1", "No PayControl transaction was started");
        }
        return null;
    }

    private String keysAnswer() {
        StringBuilder answer = new StringBuilder("<A v=\"1.0\">");
        for (Key key : keys.values()) {
            answer.append("<r pcid=\"").append(BankServer.escape(key.pcid)).append("\" id=\"").append(key.id)
                    .append("\" n=\"").append(BankServer.escape(key.organization)).append("\"/>");
        }
        return answer.append("<s v=\"").append(active ? "1" : "0").append("\"/></A>").toString();
    }

    String pcAnswer(Transaction transaction) {
        return "<A v=\"1.0\"><pc r=\"" + transaction.state + "\" trid=\"" + transaction.id + "\" z=\"" + keys.size()
                + "\"/></A>";
    }

    @Override
    public String[][] kinds() {
        return new String[][]{
                {"dictionary", "keys", "elbetor", "1.0"},
                {"dictionary", "add", "elbetor", "1.0"},
                {"dictionary", "delete", "elbetor", "1.0"},
                {"dictionary", "checkkey", "elbetor", "1.0"},
                {"auth", "start", "elbetor", "1.0"},
                {"auth", "check", "elbetor", "1.0"},
                {"managedevice", "start", "elbetor", "1.0"},
                {"managedevice", "check", "elbetor", "1.0"},
        };
    }
}
