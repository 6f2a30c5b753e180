package bankserver;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.w3c.dom.Element;

/**
 * Push settings of the stand-in bank server: whether the user gets information pushes and
 * authentication codes by push, as the app last set them; and the devices registered for push.
 */
public class PushArea implements Area {

    public volatile boolean infoPushOn;
    public volatile boolean authCodePushOn;
    /** The push id the app last sent its settings for. */
    public volatile String pushUid;
    /** Device id -> the push id it registered. */
    public final Map<String, String> devices = new ConcurrentHashMap<>();
    /**
     * The pushes the bank sent, in order: {message id, type, text, then what the type carries as
     * attribute name and value pairs: ac (code); pk, pt (PayControl key, transaction); fd, ft (document)}.
     */
    public final List<String[]> sent = new CopyOnWriteArrayList<>();
    /** The ids of the pushes the app confirmed (fetched), in order. */
    public final List<String> confirmed = new CopyOnWriteArrayList<>();
    /** Session -> {the auth-code push setting asked for, the SMS code that confirms it}. */
    private final Map<String, String[]> pending = new ConcurrentHashMap<>();

    /** Sends a push to the user's device: it carries only its id and type, the rest is fetched. */
    public String send(String type, String text, String... carried) {
        String id = String.valueOf(sent.size() + 1);
        String[] push = new String[3 + carried.length];
        push[0] = id;
        push[1] = type;
        push[2] = text;
        System.arraycopy(carried, 0, push, 3, carried.length);
        sent.add(push);
        return id;
    }

    @Override
    public String answer(Request request, BankServer server) {
        if (request.is("push", "message", "confirm")) {
            Element u = request.element("u");
            for (String[] push : sent) {
                if (u != null && push[0].equals(u.getTextContent())) {
                    confirmed.add(push[0]);
                    StringBuilder answer = new StringBuilder("<A v=\"1.0\"><p t=\"").append(BankServer.escape(push[2])).append('"');
                    for (int i = 3; i + 1 < push.length; i += 2) {
                        answer.append(' ').append(push[i]).append("=\"").append(BankServer.escape(push[i + 1])).append('"');
                    }
                    return answer.append("/></A>").toString();
                }
            }
            return BankServer.error("P704", "No such push");
        }
        if (request.is("push", "device", "register")) {
            Element p = request.element("p");
            if (p == null || p.getAttribute("d").isEmpty()) {
                return BankServer.error("P704", "No device");
            }
            devices.put(p.getAttribute("d"), p.getAttribute("pi"));
            return "<A v=\"1.0\"><r r=\"1\" w=\"\"/></A>";
        }
        if ("managepush".equals(request.type()) && "code".equals(request.name())) {
            return authCodePush(request, server);
        }
        if (!"push".equals(request.type()) || !"settings".equalsIgnoreCase(request.name())) {
            return null;
        }
        if (!server.isSignedIn(request)) {
            return BankServer.error("S103", "Not signed in");
        }
        if ("set".equals(request.context())) {
            Element p = request.element("p");
            if (p == null) {
                return BankServer.error("P704", "No setting");
            }
            pushUid = p.getAttribute("u");
            infoPushOn = "1".equals(p.getAttribute("v"));
            return "<A v=\"1.0\"><s m=\"0\"/></A>";
        }
        if ("get".equals(request.context())) {
            return "<A v=\"1.0\"><s p=\"1\" r=\"" + (pushUid != null ? "1" : "0") + "\" i=\"" + (infoPushOn ? "1" : "0")
                    + "\" a=\"" + (authCodePushOn ? "1" : "0") + "\"/></A>";
        }
        return null;
    }

    /** Authentication codes by push are turned on or off once the user confirms with the SMS code. */
    private String authCodePush(Request request, BankServer server) {
        AuthArea.User user = server.area(AuthArea.class).user(request);
        if (user == null || !server.isSignedIn(request)) {
            return BankServer.error("S103", "Not signed in");
        }
        Element p = request.element("p");
        String sid = request.sessionId();
        switch (request.context()) {
            case "push":
                pending.put(sid, new String[]{p == null ? "" : p.getAttribute("v"), null});
                return "<A v=\"1.0\"><a v=\"1\"/></A>";
            case "sms": {
                String[] change = pending.get(sid);
                if (change == null) {
                    return BankServer.error("P704", "Nothing to confirm");
                }
                change[1] = String.format("%06d", new java.util.Random().nextInt(1000000));
                server.area(AuthArea.class).outbox.add(new String[]{user.phone, change[1]});
                return "<A v=\"1.0\"><S v=\"" + BankServer.escape(user.phone) + "\"/></A>";
            }
            case "send": {
                String[] change = pending.get(sid);
                if (change == null || change[1] == null || !(change[1].equals(p == null ? "" : p.getAttribute("c"))
                        || p != null && DocumentsArea.signedWith(change[1], p.getAttribute("c")))) {
                    return "<A v=\"1.0\"><S v=\"0\" p=\"2\"/></A>";
                }
                pending.remove(sid);
                authCodePushOn = "1".equals(change[0]);
                return "<A v=\"1.0\"><S v=\"1\" z=\"1\"/></A>";
            }
            default:
                return null;
        }
    }

    /** The versions list also names managepush/bind/push: the bank lets the user bind push. */
    @Override
    public String[][] kinds() {
        return new String[][]{{"push", "settings", "get", "1.0"}, {"push", "settings", "set", "1.0"},
                {"push", "device", "register", "1.0"}, {"managepush", "bind", "push", "1.0"},
                {"managepush", "code", "push", "1.0"}, {"push", "message", "confirm", "1.0"}, {"managepush", "code", "sms", "1.0"}, {"managepush", "code", "send", "1.0"}};
    }
}
