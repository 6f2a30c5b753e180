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
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A plain stand-in for the PayControl server, the sign-in service the PayControl SDK talks to (not
 * a rebuild of it): it lets the app's PayControl code run on 127.0.0.1. The SDK posts JSON
 * ({@code {"request_type": ..., "request": {"user_id": ...}}}) to the key's server address +
 * "/jsonrequest_v2". It holds the keys the bank issued (by user id), the devices and public keys
 * registered for them, and the transactions waiting for a key's confirmation; a confirmation or
 * decline is recorded with its code or signature, and passed to the bank's PayControl area. A
 * request from a key it did not issue, or about a transaction whose key registered no device, is
 * refused (HTTP 400, error 101). It checks no code or signature. A waiting transaction can be
 * had as a QR picture (qr) for a phone to scan.
 */
public class PayControlServer {

    /** A transaction a key's owner confirms or declines: its id, text and state (0 waiting, 1 confirmed, 2 declined). */
    public static class Transaction {
        public final String id;
        public final String userId;
        public final String text;
        public int state;
        /** The confirmation code, or the signature, or the decline code the app sent. */
        public String answer;

        public Transaction(String id, String userId, String text) {
            this.id = id;
            this.userId = userId;
            this.text = text;
        }
    }

    /** The user ids of the keys the bank issued. */
    public final Set<String> issued = new LinkedHashSet<>();
    /** Per user id: what the app registered (device, fingerprint, public_key ...). */
    public final Map<String, Map<String, String>> registered = new LinkedHashMap<>();
    public final List<Transaction> transactions = new CopyOnWriteArrayList<>();
    /** Every request type received, in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();

    private final BankServer bank;
    private HttpServer server;

    /** The bank whose PayControl area learns of the confirmations. */
    public PayControlServer(BankServer bank) {
        this.bank = bank;
        bank.area(ElbeTorArea.class).payControl = this;
    }

    public PayControlServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The address a key's QR code names as its server. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/pc";
    }

    /**
     * A PNG picture of the transaction's QR code, in the text form the SDK imports: a status line,
     * the transaction id, its key's user id, the amount (none), the channel (1, offline), the code
     * length and the text.
     */
    public byte[] qr(Transaction transaction) throws Exception {
        return Base64.getDecoder().decode(SbpArea.png("203\n" + transaction.id + "\n" + transaction.userId
                + "\n\n1\n8\n" + transaction.text));
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String answer;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            JSONObject request = new JSONObject(body.toString("UTF-8"));
            String type = request.getString("request_type");
            received.add(type);
            answer = answer(type, request.getJSONObject("request"));
        } catch (Exception e) {
            answer = null;
        }
        if (answer == null) {
            code = 400;
            answer = "{\"answer\":{\"result\":{\"error_code\":\"101\",\"error_description\":\"Unknown key\"}}}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The answer to a request of a key the server holds, or null (refused). */
    private synchronized String answer(String type, JSONObject request) throws JSONException {
        // A transaction's requests name the transaction alone: its key is the one it waits for.
        Transaction named = find(request.optString("transaction_id"));
        String user = named != null ? named.userId : request.optString("user_id");
        if (!issued.contains(user) || named != null && !registered.containsKey(user)) {
            return null;
        }
        JSONObject answer = new JSONObject();
        switch (type) {
            case "reg_device":
            case "reg_fingerprint":
            case "reg_pubkey":
            case "reg_push_security_token":
                Map<String, String> device = registered.computeIfAbsent(user, u -> new LinkedHashMap<>());
                device.put(type, request.has("public_key") ? request.optString("public_key")
                        : request.optString("fingerprint", request.optString("device_id")));
                break;
            case "get_transactions":
                List<String> waiting = new ArrayList<>();
                for (Transaction transaction : transactions) {
                    if (transaction.userId.equals(user) && transaction.state == 0) {
                        waiting.add(transaction.id);
                    }
                }
                answer.put("transaction_list", new JSONArray(waiting));
                break;
            case "get_transaction_data":
                if (named == null) {
                    return null;
                }
                answer.put("transaction_data", new JSONObject().put("confirm_code_length", "8")
                        .put("transaction_data", new JSONObject().put("transaction_text", named.text)));
                break;
            case "confirm_transaction":
            case "decline_transaction":
                if (named == null || named.state != 0) {
                    return null;
                }
                boolean confirmed = type.startsWith("confirm");
                named.state = confirmed ? 1 : 2;
                named.answer = confirmed ? request.optString("signature", request.optString("confirm_code"))
                        : request.optString("decline_code");
                bank.area(ElbeTorArea.class).resolve(named.id, confirmed);
                break;
            default:
                break;
        }
        return new JSONObject().put("answer", answer.put("result", new JSONObject().put("error_code", "0"))).toString();
    }

    private Transaction find(String id) {
        for (Transaction transaction : transactions) {
            if (transaction.id.equals(id)) {
                return transaction;
            }
        }
        return null;
    }
}
