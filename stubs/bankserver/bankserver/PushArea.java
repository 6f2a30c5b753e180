package bankserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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

    @Override
    public String answer(Request request, BankServer server) {
        if (request.is("push", "device", "register")) {
            Element p = request.element("p");
            if (p == null || p.getAttribute("d").isEmpty()) {
                return BankServer.error("P704", "No device");
            }
            devices.put(p.getAttribute("d"), p.getAttribute("pi"));
            return "<A v=\"1.0\"><r r=\"1\" w=\"\"/></A>";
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

    /** The versions list also names managepush/bind/push: the bank lets the user bind push. */
    @Override
    public String[][] kinds() {
        return new String[][]{{"push", "settings", "get", "1.0"}, {"push", "settings", "set", "1.0"},
                {"push", "device", "register", "1.0"}, {"managepush", "bind", "push", "1.0"}};
    }
}
