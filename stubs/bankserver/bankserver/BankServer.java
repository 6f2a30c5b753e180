package bankserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A stand-in for the bank server, for tests and the start command: it listens on 127.0.0.1 on a
 * free port, reads the requests the app sends (GET of config.xml, XML POSTs {@code <R v t n c>}
 * to the bank path) and answers {@code <A v="...">} documents from the state its areas keep.
 * The app is pointed at it through its own server setting (preference CurrentHost = url()).
 * Each area of the bank's work is one class, added to the list of areas below, one line each.
 */
public class BankServer {

    private final List<Area> areas = new ArrayList<>();

    {
        areas.add(new StartArea());
        areas.add(new AuthArea());
        areas.add(new AccountsArea());
        areas.add(new PaymentOrderArea());
        areas.add(new DictionaryArea());
        areas.add(new StatementArea());
        areas.add(new CorpCardArea());
        areas.add(new ExportArea());
        areas.add(new DistributionArea());
        areas.add(new MapsArea());
        areas.add(new SecurityArea());
        areas.add(new DevicesArea());
        areas.add(new PushArea());
        areas.add(new InvoicesArea());
        areas.add(new LettersArea());
        areas.add(new CurTransferArea());
        areas.add(new DocumentsArea());
        areas.add(new RatesArea());
        areas.add(new ElbeTorArea());
        areas.add(new SbpArea());
        areas.add(new NewsArea());
        areas.add(new PushHistoryArea());
        areas.add(new SearchArea());
    }

    /** Every request received, in order, for tests to look at. */
    public final List<Request> received = new CopyOnWriteArrayList<>();

    private final Set<String> sessions = Collections.newSetFromMap(new ConcurrentHashMap<>());

    private HttpServer server;

    /** The session a sign-in opened while answering this thread's request, set as its SID cookie. */
    private final ThreadLocal<String> opened = new ThreadLocal<>();

    public BankServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    /** When the last answer went out. */
    private volatile long lastAnswer;

    /**
     * Stops once no answer has gone out for a fifth of a second (two seconds at most), so the app
     * has taken in the answers it asked for while its test still runs, not in the next test's start.
     */
    public void stop() {
        try {
            for (int i = 0; i < 100 && System.currentTimeMillis() - lastAnswer < 200; i++) {
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        server.stop(0);
    }

    /**
     * The address the app's server setting takes, e.g. http://127.0.0.1:4711/bank/. It has a path,
     * as the bank's own address has: the app asks for server + "/config.xml", and a bare "//" path
     * is refused by the HTTP server.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/bank/";
    }

    @SuppressWarnings("unchecked")
    public <T extends Area> T area(Class<T> type) {
        for (Area area : areas) {
            if (type.isInstance(area)) {
                return (T) area;
            }
        }
        return null;
    }

    /** All request kinds the areas answer, each {t, n, c, version}. */
    public List<String[]> kinds() {
        List<String[]> kinds = new CopyOnWriteArrayList<>();
        for (Area area : areas) {
            kinds.addAll(Arrays.asList(area.kinds()));
        }
        return kinds;
    }

    /** Opens a session and returns its id, as a sign-in does. */
    public String openSession() {
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.add(id);
        opened.set(id);
        return id;
    }

    public void closeSession(String id) {
        if (id != null) {
            sessions.remove(id);
        }
    }

    public boolean isSignedIn(Request request) {
        String id = request.sessionId();
        return id != null && sessions.contains(id);
    }

    /** An error answer, {@code <A v="1.0"><e L="1" N="code">text</e></A>}. */
    public static String error(String code, String text) {
        return "<A v=\"1.0\"><e L=\"1\" N=\"" + escape(code) + "\">" + escape(text) + "</e></A>";
    }

    public static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/");
            Request request = new Request(exchange.getRequestMethod(), path,
                    exchange.getRequestHeaders(), read(exchange.getRequestBody()));
            received.add(request);
            answer = null;
            // One answer at a time, whole: a test reads the bank's state under the same lock.
            synchronized (BankServer.class) {
                for (Area area : areas) {
                    answer = area.answer(request, this);
                    if (answer != null) {
                        break;
                    }
                }
            }
            if (answer == null) {
                answer = error("P704", "Unknown request " + request);
            }
        } catch (Exception e) {
            answer = error("P704", String.valueOf(e));
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        if (opened.get() != null) {
            // As a bank does, the session also goes to the client as a cookie.
            exchange.getResponseHeaders().set("Set-Cookie", "SID=" + opened.get() + "; Path=/");
            opened.remove();
        }
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        lastAnswer = System.currentTimeMillis();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
