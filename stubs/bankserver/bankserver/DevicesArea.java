package bankserver;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.w3c.dom.Element;

/**
 * The user's devices on the stand-in bank server: those bound to the user, listed to a signed-in
 * session in the settings, bound and unbound once the user confirms with a code (by SMS to the
 * user's phone, in AuthArea's outbox, or shown by the user's eToken, {@link #etokenCode}), or with
 * a PayControl key the user registered (ElbeTorArea confirms it through {@link #confirm}).
 */
public class DevicesArea implements Area {

    /** A bound device: its bank record id, device id, name and binding time (ms). */
    public static class Device {
        public final String uid;
        public final String imei;
        public final String name;
        public final long created;

        Device(String uid, String imei, String name, long created) {
            this.uid = uid;
            this.imei = imei;
            this.name = name;
            this.created = created;
        }
    }

    /** A bind or unbind waiting for its code: the device id or record id, the name, the code. */
    private static class Pending {
        final boolean bind;
        final String device;
        String name = "";
        String code;
        int attempts = 3;

        Pending(boolean bind, String device) {
            this.bind = bind;
            this.device = device;
        }
    }

    public final List<Device> devices = new CopyOnWriteArrayList<>();
    /** The code the user's eToken shows now, or null when none was asked for. */
    public volatile String etokenCode;

    private final Map<String, Pending> pending = new ConcurrentHashMap<>();
    private final Random random = new Random();

    public Device bind(String imei, String name) {
        Device device = new Device(String.valueOf(devices.size() + 1), imei, name, System.currentTimeMillis());
        devices.add(device);
        return device;
    }

    @Override
    public String answer(Request request, BankServer server) {
        boolean list = request.is("settings", "devices", "list");
        if (!list && !"managedevice".equals(request.type())) {
            return null;
        }
        if (!server.isSignedIn(request)) {
            return BankServer.error("S103", "Not signed in");
        }
        if (list) {
            StringBuilder answer = new StringBuilder("<A v=\"1.0\"><ds>");
            for (Device d : devices) {
                answer.append("<d u=\"").append(d.uid).append("\" i=\"").append(BankServer.escape(d.imei))
                        .append("\" n=\"").append(BankServer.escape(d.name)).append("\" c=\"").append(d.created).append("\"/>");
            }
            return answer.append("</ds></A>").toString();
        }
        Element p = request.element("p");
        String sid = request.sessionId();
        if (request.is("managedevice", "bind", "") || request.is("managedevice", "unbind", "")) {
            boolean bind = "bind".equals(request.name());
            String device = p == null ? "" : p.getAttribute(bind ? "i" : "a");
            if (bind && device.isEmpty()) {
                // With signing on the app sends no id: the device is the one the sign-in reported.
                device = server.area(AuthArea.class).device(request);
            }
            pending.put(sid, new Pending(bind, device));
            // Confirmed by SMS (1) or eToken (3).
            return "<A v=\"1.0\"><a v=\"1\"/><a v=\"3\"/></A>";
        }
        if ("elbetor".equals(request.context())) {
            return null;
        }
        Pending action = pending.get(sid);
        if (action == null) {
            return BankServer.error("P704", "No device action to confirm");
        }
        if (request.is("managedevice", "code", "cryptoprofiles")) {
            StringBuilder answer = new StringBuilder("<A v=\"1.0\"><s u=\"sms\" p=\"SMS\" t=\"1\"/><s u=\"etoken\" p=\"eToken\" t=\"3\"/>");
            for (String key : server.area(ElbeTorArea.class).keys.keySet()) {
                key = BankServer.escape(key);
                answer.append("<s u=\"").append(key).append("\" p=\"PayControl\" t=\"4\" k=\"").append(key).append("\"/>");
            }
            return answer.append("</A>").toString();
        }
        if (request.is("managedevice", "code", "sms")) {
            AuthArea.User user = server.area(AuthArea.class).user(request);
            action.name = p == null ? "" : p.getAttribute("n");
            action.code = digits();
            server.area(AuthArea.class).outbox.add(new String[]{user.phone, action.code});
            return "<A v=\"1.0\"><S v=\"" + BankServer.escape(user.phone) + "\"/></A>";
        }
        if (request.is("managedevice", "code", "etokenpass")) {
            action.name = p == null ? "" : p.getAttribute("n");
            action.code = etokenCode = digits();
            return "<A v=\"1.0\"><S v=\"1\"/></A>";
        }
        if (request.is("managedevice", "code", "send")) {
            String code = p == null ? "" : p.getAttribute("c");
            if (action.code == null || !(action.code.equals(code) || DocumentsArea.signedWith(action.code, code))) {
                if (--action.attempts <= 0) {
                    pending.remove(sid);
                }
                return "<A v=\"1.0\"><S v=\"0\" p=\"" + Math.max(action.attempts, 0) + "\"/></A>";
            }
            complete(sid, action);
            return "<A v=\"1.0\"><S v=\"1\" z=\"" + (devices.isEmpty() ? 0 : 1) + "\"/></A>";
        }
        return null;
    }

    /** Completes the session's waiting bind or unbind, confirmed with PayControl, under that name. */
    public void confirm(Request request, String name) {
        Pending action = pending.get(request.sessionId());
        if (action != null) {
            action.name = name;
            complete(request.sessionId(), action);
        }
    }

    private void complete(String sid, Pending action) {
        pending.remove(sid);
        if (action.bind) {
            bind(action.device, action.name.isEmpty() ? action.device : action.name);
        } else {
            devices.removeIf(d -> d.uid.equals(action.device));
        }
    }

    private String digits() {
        return String.format("%06d", random.nextInt(1000000));
    }

    @Override
    public String[][] kinds() {
        return new String[][]{{"settings", "devices", "list", "1.0"},
                {"managedevice", "bind", "", "1.0"}, {"managedevice", "unbind", "", "1.0"},
                {"managedevice", "code", "cryptoprofiles", "1.0"}, {"managedevice", "code", "sms", "1.0"},
                {"managedevice", "code", "etokenpass", "1.0"}, {"managedevice", "code", "send", "1.0"}};
    }
}
