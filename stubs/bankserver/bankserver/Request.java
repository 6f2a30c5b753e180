package bankserver;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A request the stand-in bank server received: the HTTP method, path, headers and body, and for
 * an XML body its root {@code <R v t n c>} and its elements.
 */
public class Request {

    public final String method;
    public final String path;
    public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    public final String body;
    /** The parsed body, null when it is not XML. */
    public final Document document;

    Request(String method, String path, Map<String, List<String>> httpHeaders, String body) {
        this.method = method;
        this.path = path;
        for (Map.Entry<String, List<String>> header : httpHeaders.entrySet()) {
            headers.put(header.getKey(), String.join(",", header.getValue()));
        }
        this.body = body;
        Document parsed = null;
        if (body.trim().startsWith("<")) {
            try {
                parsed = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
            } catch (Exception e) {
                parsed = null;
            }
        }
        this.document = parsed;
    }

    /** An attribute of the root element, "" when absent. */
    public String root(String attribute) {
        return document == null ? "" : document.getDocumentElement().getAttribute(attribute);
    }

    public String type() {
        return root("t");
    }

    public String name() {
        return root("n");
    }

    public String context() {
        return root("c");
    }

    /** True for a request of kind t/n/c; the name is compared ignoring case. */
    public boolean is(String t, String n, String c) {
        return t.equals(type()) && n.equalsIgnoreCase(name()) && c.equals(context());
    }

    /** The first element of that tag in the body, or null. */
    public Element element(String tag) {
        if (document == null) {
            return null;
        }
        NodeList list = document.getElementsByTagName(tag);
        return list.getLength() > 0 ? (Element) list.item(0) : null;
    }

    /**
     * The session id the app sent: the "SID=" value of any header (the SID header's name comes
     * from config.xml) or cookie, else the body's "sid" attribute; null without one.
     */
    public String sessionId() {
        for (String value : headers.values()) {
            for (String part : value.split("[;,]")) {
                part = part.trim();
                if (part.startsWith("SID=") && part.length() > 4) {
                    return part.substring(4);
                }
            }
        }
        String sid = root("sid");
        return sid.isEmpty() ? null : sid;
    }

    @Override
    public String toString() {
        return method + " " + path + (document != null ? " " + type() + "/" + name() + "/" + context() : "");
    }
}
