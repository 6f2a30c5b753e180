package bankserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.w3c.dom.Element;

/**
 * Security settings of the stand-in bank server: the user's signing tools with the default one,
 * and whether the last-login notice is shown (sent with the access data of each sign-in, AuthArea).
 */
public class SecurityArea implements Area {

    /** A signing tool: id, name, number, type code (1 SMS, 3 eToken, 4 PayControl). */
    public static class Signature {
        public final String id;
        public final String name;
        public final String number;
        public final String type;

        Signature(String id, String name, String number, String type) {
            this.id = id;
            this.name = name;
            this.number = number;
            this.type = type;
        }
    }

    public final List<Signature> signatures = new CopyOnWriteArrayList<>();
    /** The id of the default signing tool, or null. */
    public volatile String defaultSignature;
    public volatile boolean showLastAuth;

    public Signature addSignature(String id, String name, String number, String type) {
        Signature signature = new Signature(id, name, number, type);
        signatures.add(signature);
        return signature;
    }

    /** The last-login notice for a sign-in whose user signed in before at that time (ms, 0 never). */
    String lastAuth(long previousSignIn) {
        String message = previousSignIn == 0 ? "This is your first sign-in"
                : "Last sign-in: " + new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date(previousSignIn));
        return "<lastAuth m=\"" + message + "\" i=\"" + (showLastAuth ? "1" : "0") + "\"/>";
    }

    @Override
    public String answer(Request request, BankServer server) {
        String kind = request.type() + "/" + request.name().toLowerCase() + "/" + request.context();
        Element p = request.element("p");
        switch (kind) {
            case "settings/signature/list": {
                StringBuilder answer = new StringBuilder("<A v=\"1.0\"><ks>");
                for (Signature s : signatures) {
                    answer.append("<k i=\"").append(s.id).append("\" n=\"").append(s.name)
                            .append("\" nm=\"").append(s.number).append("\" t=\"").append(s.type)
                            .append("\" d=\"").append(s.id.equals(defaultSignature) ? "1" : "0").append("\"/>");
                }
                return answer.append("</ks></A>").toString();
            }
            case "settings/signature/default": {
                String alias = p != null ? p.getAttribute("a") : "";
                boolean known = false;
                for (Signature s : signatures) {
                    known |= s.id.equals(alias);
                }
                if (known) {
                    defaultSignature = alias;
                }
                return "<A v=\"1.0\"><s v=\"" + (known ? "1" : "0") + "\"/></A>";
            }
            case "settings/lastauth/show":
                showLastAuth = p != null && "1".equals(p.getAttribute("v"));
                return "<A v=\"1.0\"/>";
            default:
                return null;
        }
    }

    @Override
    public String[][] kinds() {
        return new String[][]{
                {"settings", "signature", "list", "1.0"},
                {"settings", "signature", "default", "1.0"},
                {"settings", "lastauth", "show", "1.0"},
        };
    }
}
