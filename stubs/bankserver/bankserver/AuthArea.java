package bankserver;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.w3c.dom.Element;

/**
 * Sign-in and access recovery of the stand-in bank server. It keeps users (login, password, phone,
 * INN, control question and answer), the sessions being confirmed, the PINs registered per device
 * and the open password recoveries. Codes and new passwords it "sends by SMS" go to the outbox,
 * where a test reads them; they are random, never fixed.
 */
public class AuthArea implements Area {

    public static class User {
        public final String login;
        public String password;
        public String phone;
        public String inn = "";
        public String question = "";
        public String answer = "";
        /** Whether a sign-in asks for the device step and a confirmation code. */
        public boolean confirm = true;
        /** Whether the user also has an eToken to confirm the sign-in with. */
        public boolean etoken;
        /** Whether the bank lets this user sign in by fingerprint. */
        public boolean touch;
        /** Whether the password has expired: the sign-in asks for a new one. */
        public boolean mustChangePassword;
        /** The user id of the PayControl key the user confirms the sign-in with, or null (SMS). */
        public String payControlKey;
        /** When the user last signed in (ms), 0 before the first sign-in. */
        long signedInAt;

        User(String login, String password, String phone) {
            this.login = login;
            this.password = password;
            this.phone = phone;
        }
    }

    /** A session opened by a sign-in, confirmed once its code was right. */
    private static class Session {
        final User user;
        final String deviceId;
        /** The device id the sign-in's device step reported (the PIN sign-in has no such step). */
        String device;
        /** When the user signed in before this session (ms), 0 if never. */
        long previousSignIn;
        String code;
        int attempts = 3;
        boolean confirmed;

        Session(User user, String deviceId) {
            this.user = user;
            this.deviceId = deviceId;
            this.device = deviceId;
        }
    }

    /** An open password recovery: its user and the answer attempts left. */
    private static class Recovery {
        final User user;
        int attempts = 3;

        Recovery(User user) {
            this.user = user;
        }
    }

    public final Map<String, User> users = new ConcurrentHashMap<>();
    /** What was sent by SMS, in order: {phone, text}. */
    public final List<String[]> outbox = new CopyOnWriteArrayList<>();

    /** The control questions the bank offers to choose from. */
    public final List<String> questions = new CopyOnWriteArrayList<>();
    /** The code the user's eToken shows now, or null when none was asked for. */
    public volatile String etokenCode;

    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** PIN hash -> {login, device id}. */
    private final Map<String, String[]> pins = new ConcurrentHashMap<>();
    private final Map<String, Recovery> recoveries = new ConcurrentHashMap<>();
    private final Random random = new Random();

    public User addUser(String login, String password, String phone) {
        User user = new User(login, password, phone);
        users.put(login, user);
        return user;
    }

    /** The text of the last SMS, or null. */
    public String lastSms() {
        return outbox.isEmpty() ? null : outbox.get(outbox.size() - 1)[1];
    }

    /** Confirms the sign-in of the request's session (its PayControl transaction was confirmed). */
    public void confirm(Request request) {
        Session session = sessions.get(String.valueOf(request.sessionId()));
        if (session != null) {
            session.confirmed = true;
        }
    }

    /** Whether a PIN is registered for that login. */
    public boolean hasPin(String login) {
        for (String[] pin : pins.values()) {
            if (pin[0].equals(login)) {
                return true;
            }
        }
        return false;
    }

    /** The user whose session sent this request, or null. */
    public User user(Request request) {
        Session session = sessions.get(String.valueOf(request.sessionId()));
        return session == null ? null : session.user;
    }

    /** The device the request's session signed in from, as its device step reported it, or null. */
    public String device(Request request) {
        Session session = sessions.get(String.valueOf(request.sessionId()));
        return session == null ? null : session.device;
    }

    /** The user's signature scheme for each customer that has one (personInfo, org id ps). */
    private static String schemes(BankServer server) {
        StringBuilder orgs = new StringBuilder("<personInfo>");
        for (AccountsArea.Customer customer : server.area(AccountsArea.class).customers) {
            if (!customer.signatureScheme.isEmpty()) {
                orgs.append("<org id=\"").append(BankServer.escape(customer.id)).append("\" ps=\"")
                        .append(BankServer.escape(customer.signatureScheme)).append("\"/>");
            }
        }
        return orgs.append("</personInfo>").toString();
    }

    @Override
    public String answer(Request request, BankServer server) {
        Element p = request.element("p");
        if (request.is("auth", "login", "")) {
            User user = users.get(attribute(p, "l"));
            if (user == null || !user.password.equals(attribute(p, "p"))) {
                return BankServer.error("P704", "Wrong login or password");
            }
            return signedIn(server, new Session(user, attribute(p, "d")), user.confirm ? "4" : "0",
                    user.mustChangePassword ? "1" : "0");
        }
        if (request.is("auth", "pin", "login")) {
            String[] pin = pins.get(attribute(p, "h"));
            if (pin == null || !pin[1].equals(attribute(p, "d"))) {
                return BankServer.error("P704", "Wrong PIN code");
            }
            Session session = new Session(users.get(pin[0]), pin[1]);
            session.confirmed = true;
            return signedIn(server, session, "0", "0");
        }
        if (request.is("auth", "pin", "reset")) {
            pins.values().removeIf(pin -> pin[1].equals(attribute(p, "d")));
            return "<A v=\"1.0\"><s v=\"1\"/></A>";
        }
        if (request.is("allowed", "forgotpassword", "")) {
            User user = users.get(attribute(p, "l"));
            if (user == null || !user.inn.equals(attribute(p, "i")) || user.question.isEmpty()) {
                return BankServer.error("P704", "No user with this login and INN");
            }
            String tempId = UUID.randomUUID().toString();
            Recovery recovery = new Recovery(user);
            recoveries.put(tempId, recovery);
            return recoveryAnswer(tempId, recovery, "1", "");
        }
        if (request.is("check", "forgotpassword", "")) {
            String tempId = attribute(p, "ti");
            Recovery recovery = recoveries.get(tempId);
            if (recovery == null || recovery.attempts <= 0) {
                return BankServer.error("P704", "The recovery has expired");
            }
            if (!recovery.user.answer.equalsIgnoreCase(attribute(p, "a").trim())) {
                recovery.attempts--;
                return recoveryAnswer(tempId, recovery, "0", "Wrong answer");
            }
            recovery.user.password = digits(8);
            outbox.add(new String[]{recovery.user.phone, recovery.user.password});
            return recoveryAnswer(tempId, recovery, "1", "");
        }

        Session session = sessions.get(String.valueOf(request.sessionId()));
        if (session == null || !server.isSignedIn(request)) {
            return null;
        }
        if (request.is("settings", "password", "change")) {
            // An expired password is changed before the sign-in is confirmed.
            if (!session.user.password.equals(attribute(p, "o"))) {
                return BankServer.error("P314", "Wrong current password");
            }
            if (attribute(p, "p").isEmpty() || attribute(p, "p").equals(session.user.password)) {
                return BankServer.error("P3141", "The new password must differ from the current one");
            }
            session.user.password = attribute(p, "p");
            session.user.mustChangePassword = false;
            return "<A v=\"1.0\"><s n=\"0\"/></A>";
        }
        if (request.is("auth", "MAC_IP", "")) {
            session.device = attribute(p, "d");
            return "<A v=\"3.0\"><s n=\"" + (session.confirmed ? "0" : "1") + "\"/></A>";
        }
        if (request.is("auth", "code", "cryptoprofiles")) {
            String login = BankServer.escape(session.user.login);
            if (session.user.payControlKey != null) {
                String key = BankServer.escape(session.user.payControlKey);
                return "<A v=\"1.0\"><s u=\"" + key + "\" p=\"PayControl\" t=\"4\" k=\"" + key + "\"/></A>";
            }
            return "<A v=\"1.0\"><s u=\"" + login + "\" p=\"SMS\" t=\"1\"/>"
                    + (session.user.etoken ? "<s u=\"" + login + "-etoken\" p=\"eToken\" t=\"3\"/>" : "") + "</A>";
        }
        if (request.is("auth", "code", "etokenpass") && session.user.etoken) {
            session.code = etokenCode = digits(6);
            session.attempts = 3;
            return "<A v=\"1.0\"><s n=\"eToken\"/></A>";
        }
        if (request.is("auth", "code", "sms")) {
            session.code = digits(6);
            session.attempts = 3;
            if (server.area(PushArea.class).authCodePushOn) {
                // The user gets authentication codes by push.
                server.area(PushArea.class).send("code", "Your sign-in code", "ac", session.code);
                return "<A v=\"1.0\"><s n=\"" + BankServer.escape(session.user.phone) + "\"/></A>";
            }
            outbox.add(new String[]{session.user.phone, session.code});
            return "<A v=\"1.0\"><s n=\"" + BankServer.escape(session.user.phone) + "\"/></A>";
        }
        if (request.is("auth", "code", "send")) {
            if (session.code != null && session.code.equals(attribute(p, "code"))) {
                session.confirmed = true;
                session.code = null;
                return "<A v=\"1.0\"><S v=\"1\"/></A>";
            }
            if (--session.attempts <= 0) {
                session.code = null;
                return BankServer.error("P302", "No attempts left");
            }
            return "<A v=\"1.0\"><S v=\"0\" p=\"" + session.attempts + "\"/></A>";
        }
        // A push is confirmed while the sign-in waits for the code it brings (PushArea answers).
        // So is a PayControl confirmation of the sign-in (ElbeTorArea answers and confirms it).
        if (!session.confirmed && !request.is("push", "message", "confirm")
                && !(request.is("auth", "start", "elbetor") || request.is("auth", "check", "elbetor"))) {
            return BankServer.error("S103", "The session is not confirmed");
        }
        if (request.is("auth", "access", "")) {
            return "<A v=\"1.0\"><s z=\"1\"/><ui f=\"" + BankServer.escape(session.user.login)
                    + "\" p=\"" + BankServer.escape(session.user.phone) + "\"/><fp e=\""
                    + (session.user.question.isEmpty() ? 1 : 0) + "\"/>" + schemes(server)
                    + server.area(SecurityArea.class).lastAuth(session.previousSignIn) + "</A>";
        }
        if (request.is("auth", "pin", "create")) {
            pins.values().removeIf(pin -> pin[1].equals(session.deviceId));
            pins.put(attribute(p, "h"), new String[]{session.user.login, session.deviceId});
            return "<A v=\"1.0\"><s v=\"1\"/></A>";
        }
        if (request.is("dictionary", "forgotpassword", "getdict")) {
            StringBuilder answer = new StringBuilder("<A v=\"1.0\">");
            for (String question : questions) {
                answer.append("<r q=\"").append(BankServer.escape(question)).append("\"/>");
            }
            return answer.append("</A>").toString();
        }
        if (request.is("current", "forgotpassword", "question")) {
            return "<A v=\"1.0\"><f q=\"" + BankServer.escape(session.user.question) + "\" a=\""
                    + BankServer.escape(session.user.answer) + "\"/></A>";
        }
        if (request.is("choose", "forgotpassword", "question")) {
            if (attribute(p, "q").isEmpty() || attribute(p, "a").isEmpty()) {
                return BankServer.error("P704", "Enter the question and the answer");
            }
            session.user.question = attribute(p, "q");
            session.user.answer = attribute(p, "a");
            return "<A v=\"1.0\"><s v=\"1\"/></A>";
        }
        if (request.is("auth", "closesession", "")) {
            sessions.remove(request.sessionId());
            server.closeSession(request.sessionId());
            return "<A v=\"1.0\"><s v=\"1\"/></A>";
        }
        return null;
    }

    @Override
    public String[][] kinds() {
        return new String[][]{
                {"auth", "login", "", "1.0"}, {"auth", "MAC_IP", "", "3.0"},
                {"auth", "code", "cryptoprofiles", "1.0"}, {"auth", "code", "sms", "1.0"},
                {"auth", "code", "etokenpass", "1.0"},
                {"auth", "code", "send", "1.0"}, {"auth", "access", "", "1.0"},
                {"auth", "pin", "create", "1.0"}, {"auth", "pin", "login", "1.0"},
                {"auth", "pin", "reset", "1.0"}, {"auth", "closesession", "", "1.0"},
                {"allowed", "forgotpassword", "", "1.0"}, {"check", "forgotpassword", "", "1.0"},
                {"current", "forgotpassword", "question", "1.0"}, {"choose", "forgotpassword", "question", "1.0"},
                {"dictionary", "forgotpassword", "getdict", "1.0"},
                {"settings", "password", "change", "1.0"}};
    }

    private String signedIn(BankServer server, Session session, String nextStep, String changePassword) {
        String id = server.openSession();
        sessions.put(id, session);
        session.previousSignIn = session.user.signedInAt;
        session.user.signedInAt = System.currentTimeMillis();
        return "<A v=\"1.0\"><s n=\"" + nextStep + "\" v=\"" + id + "\" c=\"" + changePassword
                + "\" touch=\"" + (session.user.touch ? "1" : "0") + "\"/></A>";
    }

    private static String recoveryAnswer(String tempId, Recovery recovery, String verified, String error) {
        return "<A v=\"1.0\"><s v=\"" + verified + "\" ti=\"" + tempId + "\" q=\""
                + BankServer.escape(recovery.user.question) + "\" aac=\"" + recovery.attempts
                + "\" sac=\"3\" e=\"" + BankServer.escape(error) + "\"/></A>";
    }

    private String digits(int count) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < count; i++) {
            text.append(random.nextInt(10));
        }
        return text.toString();
    }

    private static String attribute(Element element, String name) {
        return element == null ? "" : element.getAttribute(name);
    }
}
