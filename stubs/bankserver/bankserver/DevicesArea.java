package bankserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user's devices on the stand-in bank server: those bound to the user, listed to a signed-in
 * session in the settings.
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

    public final List<Device> devices = new CopyOnWriteArrayList<>();

    public Device bind(String imei, String name) {
        Device device = new Device(String.valueOf(devices.size() + 1), imei, name, System.currentTimeMillis());
        devices.add(device);
        return device;
    }

    @Override
    public String answer(Request request, BankServer server) {
        if (!request.is("settings", "devices", "list")) {
            return null;
        }
        if (!server.isSignedIn(request)) {
            return BankServer.error("S103", "Not signed in");
        }
        StringBuilder answer = new StringBuilder("<A v=\"1.0\"><ds>");
        for (Device d : devices) {
            answer.append("<d u=\"").append(d.uid).append("\" i=\"").append(BankServer.escape(d.imei))
                    .append("\" n=\"").append(BankServer.escape(d.name)).append("\" c=\"").append(d.created).append("\"/>");
        }
        return answer.append("</ds></A>").toString();
    }

    @Override
    public String[][] kinds() {
        return new String[][]{{"settings", "devices", "list", "1.0"}};
    }
}
