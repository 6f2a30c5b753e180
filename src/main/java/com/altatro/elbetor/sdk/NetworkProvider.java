/*
 * Sends transaction-related API calls to a server over HTTP or HTTPS and reports each outcome as a
 * RequestResult. Each public operation checks keyBase.verifyHandles(), fills a Bundle and calls
 * dispatchRequest, which runs the work on an AsyncTask. sendRequestWithFallback first tries a JSON
 * POST (body version 2, then 1) and, when the server answers 404 to that, resends the same
 * parameters as a form POST or GET to the operation's own path. A Redirect result makes
 * dispatchRequest retry once at the returned location. Results reach the ResultCallback from
 * onPostExecute, while the verifyHandles failure branches and the no-network case call it at once
 * on the caller's thread.
 */
package com.altatro.elbetor.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.elbetor.messages.ApiError;

/**
 * Network provider for http requests
 */

class NetworkProvider {
    /**
     * Runs a ResultRunnable off the main thread and hands its result to the callback in
     * onPostExecute, which AsyncTask runs on the main thread. The runnable must store its result
     * with setResult before run() returns, because getResult() is read straight after run().
     */
    private class AsyncRequestTask extends AsyncTask<Void, Void, RequestResult> {
        private ResultRunnable task;
        private ResultCallback callback;

        public AsyncRequestTask(ResultRunnable task, ResultCallback callback) {
            this.task = task;
            this.callback = callback;
        }

        @Override
        protected RequestResult doInBackground(Void... args) {
            task.run();
            return task.getResult();
        }

        @Override
        protected void onPostExecute(RequestResult result) {
            // A null callback is allowed here, and the result is then simply dropped.
            if (callback != null)
                callback.onResult(result);
        }
    }

    /**
     * Each constant's path is appended to a base URL by buildUrl for the form requests.
     * JSON_REQUEST_V1 and JSON_REQUEST_V2 are the JSON endpoint paths used by sendRequest, not
     * operations, and they have no trailing slash.
     */
    public enum RequestMethod {
        METHOD_REGISTER_FINGERPRINT("reg_fingerprint/"),
        METHOD_REGISTER_PUBLIC_KEY("reg_pubkey/"),
        METHOD_GET_TRANSACTIONS("get_transactions/"),
        METHOD_GET_TRANSACTION_DATA("get_transaction_data/"),
        METHOD_CONFIRM_TRANSACTION("confirm_transaction/"),
        METHOD_REGISTER_DEVICE("reg_device/"),
        METHOD_DECLINE_TRANSACTION("decline_transaction/"),
        METHOD_INVALID_PASSWORD("password_invalid/"),
        METHOD_REG_PUSH_SECURITY_TOKEN("reg_push_security_token/"),
        METHOD_TEST("post.php"),
        METHOD_NONE(""),
        JSON_REQUEST_V1("jsonrequest_v1"),
        JSON_REQUEST_V2("jsonrequest_v2");

        private final String path;

        RequestMethod(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }

        /**
         * Strips every slash to give the JSON "request_type" value, e.g. "reg_fingerprint/"
         * becomes "reg_fingerprint", while "post.php" stays as it is.
         */
        public String getRequestType() {
            return getPath().replace("/", "");
        }
    }

    /**
     * Used only by executeTask, which returns silently when it is null, and by isNetworkAvailable
     * to reach the connectivity service.
     */
    private Context context;

    public NetworkProvider(Context context, ElbeTor pc) {
        this.context = context;
    }

    /**
     * Callers must pass a non-null callback, because the failure branch invokes it without a null
     * check. The auth code is derived from the fingerprint and the timestamp, so the server can
     * check both.
     */
    public void registerFingerprint(KeyBase keyBase, String fp, long timestamp, DeviceInfoCollector infoCollector, final ResultCallback callback) {
        if (keyBase.verifyHandles()) {
            Bundle request = new Bundle();
            request.putString("system_id", keyBase.getKeyIdSystem());
            request.putString("user_id", keyBase.getUserId());
            request.putString("fingerprint", fp);
            request.putString("auth_code", keyBase.buildAuthCode(fp, timestamp));
            request.putInt("Kflags", keyBase.getKeysFlag());

            // The false argument means that, if JSON is not supported, the form fallback uses
            // POST, not GET.
            dispatchRequest(keyBase.getUrlIs(), RequestMethod.METHOD_REGISTER_FINGERPRINT, false, request, infoCollector, keyBase, callback);
        } else {
            // Reached when verifyHandles() fails. The result goes to the callback synchronously,
            // before this method returns and without any network access.
            RequestResult result = RequestResult.createFailure();
            result.setValue(new ApiError(7));
            callback.onResult(result);
        }
    }

    /**
     * The auth code is built over the same hex string that is sent as "public_key", so the two
     * must come from the one HexUtils.toHex call.
     */
    public void registerPublicKey(KeyBase keyBase, long timestamp, DeviceInfoCollector infoCollector, final ResultCallback callback) {
        if (keyBase.verifyHandles()) {
            Bundle request = new Bundle();
            final String pcHex = HexUtils.toHex(keyBase.getPublicKey());
            request.putString("public_key", pcHex);
            request.putString("system_id", keyBase.getKeyIdSystem());
            request.putString("user_id", keyBase.getUserId());
            request.putInt("Kflags", keyBase.getKeysFlag());

            String authHex = keyBase.buildPinCode(pcHex, timestamp);

            request.putString("auth_code", authHex);
            dispatchRequest(keyBase.getUrlIs(), RequestMethod.METHOD_REGISTER_PUBLIC_KEY, false, request, infoCollector, keyBase, callback);
        } else {
            RequestResult result = RequestResult.createFailure();
            result.setValue(new ApiError(7));
            callback.onResult(result);
        }
    }

    /**
     * No user or system id is sent. The auth code ties the transaction id to the timestamp through
     * buildOtpCode.
     */
    public void getTransactionData(KeyBase keyBase, String transactionId, long timestamp, DeviceInfoCollector infoCollector, final ResultCallback callback) {
        if (keyBase.verifyHandles()) {
            Bundle request = new Bundle();
            request.putString("transaction_id", transactionId);
            request.putString("auth_code", keyBase.buildOtpCode(transactionId, timestamp));
            request.putInt("Kflags", keyBase.getKeysFlag());

            dispatchRequest(keyBase.getUrlIs(), RequestMethod.METHOD_GET_TRANSACTION_DATA, false, request, infoCollector, keyBase, callback);
        } else {
            RequestResult result = RequestResult.createFailure();
            result.setValue(new ApiError(7));
            callback.onResult(result);
        }
    }

    /**
     * Unlike the other operations, no auth_code or timestamp is sent. The decline reason is always
     * the fixed text, and the caller chooses only the code.
     */
    public void declineTransaction(KeyBase keyBase, String transactionId, String code, DeviceInfoCollector infoCollector, final ResultCallback callback) {
        if (keyBase.verifyHandles()) {

            Bundle request = new Bundle();
            request.putString("transaction_id", transactionId);
            request.putString("decline_reason", "not authorized");
            request.putString("decline_code", code);
            request.putInt("Kflags", keyBase.getKeysFlag());

            dispatchRequest(keyBase.getUrlIs(), RequestMethod.METHOD_DECLINE_TRANSACTION, false, request, infoCollector, keyBase, callback);
        } else {
            RequestResult result = RequestResult.createFailure();
            result.setValue(new ApiError(7));
            callback.onResult(result);
        }
    }

    /**
     * confirm_code and signature are left out of the Bundle when null, and buildJsonRequestBody
     * copies a key only if the Bundle contains it, so the JSON body omits them as well.
     */
    public void confirmTransaction(KeyBase keyBase, String transactionId, String confirmCode, String signature, DeviceInfoCollector infoCollector, final ResultCallback callback) {
        if (keyBase.verifyHandles()) {
            Bundle request = new Bundle();
            request.putString("transaction_id", transactionId);
            if (confirmCode != null) {
                request.putString("confirm_code", confirmCode);
            }
            if (signature != null) {
                request.putString("signature", signature);
            }
            request.putInt("Kflags", keyBase.getKeysFlag());
            dispatchRequest(keyBase.getUrlIs(), RequestMethod.METHOD_CONFIRM_TRANSACTION, false, request, infoCollector, keyBase, callback);
        } else {
            RequestResult result = RequestResult.createFailure();
            result.setValue(new ApiError(7));
            callback.onResult(result);
        }
    }

    /**
     * transactionsStatuses is a comma-separated list. The JSON body splits it into an array ("a,b"
     * becomes ["a","b"]), while the form fallback sends it as one encoded string.
     */
    public void getTransactions(KeyBase keyBase, String transactionsStatuses, long timestamp, DeviceInfoCollector infoCollector, final ResultCallback callback) {
        if (keyBase.verifyHandles()) {
            Bundle request = new Bundle();
            request.putString("user_id", keyBase.getUserId());
            request.putString("transaction_status", transactionsStatuses);
            request.putString("auth_code", keyBase.buildSecureCode(transactionsStatuses, timestamp));
            request.putInt("Kflags", keyBase.getKeysFlag());
            dispatchRequest(keyBase.getUrlIs(), RequestMethod.METHOD_GET_TRANSACTIONS, false, request, infoCollector, keyBase, callback);
        } else {
            RequestResult result = RequestResult.createFailure();
            result.setValue(new ApiError(7));
            callback.onResult(result);
        }
    }

    /**
     * Requires the string to parse both as a java.net.URL and as a URI. Either failure gives
     * false.
     */
    private static boolean isValidUrl(String source) {
        try {
            new URL(source).toURI();
            return true;
        } catch (MalformedURLException exception) {
            return false;
        } catch (URISyntaxException exception) {
            return false;
        }
    }

    /**
     * The body is the raw "k=v&k=v" form text, without a leading "?".
     */
    private HttpResponse sendPostForm(String urlString, Bundle post) throws IOException {

        HttpURLConnection connection = openConnection(urlString, "POST");

        String urlParameters = buildQueryString(post, true);

        // Send post request
        DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
        wr.writeBytes(urlParameters);
        wr.flush();
        wr.close();

        // Starts at 401 so that, if reading the status throws, the response counts as a failure
        // and the error stream is read.
        int responseCode = HttpURLConnection.HTTP_UNAUTHORIZED;
        try {
            responseCode = connection.getResponseCode();
        } catch (Exception e) {
        }

        PayLog.logInfo("Network", "Sending 'POST' request to URL : " + urlString);
        PayLog.logInfo("Network", "Post parameters : " + urlParameters);
        PayLog.logInfo("Network", "Response Code : " + responseCode);

        PayLog.logInfo("Network", "Response location : " + connection.getHeaderField("location"));

        return new HttpResponse(readResponseBody(connection, responseCode), responseCode, connection.getHeaderField("location"));
    }

    /**
     * With raw=false the query string carries its own "?", so urlString must not already contain a
     * query.
     */
    private HttpResponse sendGetRequest(String urlString, Bundle get) throws IOException {
        HttpURLConnection connection = openConnection(urlString + buildQueryString(get, false), "GET");

        // Starts at 400 when the status cannot be read, so the request is treated as failed.
        int responseCode = HttpURLConnection.HTTP_BAD_REQUEST;
        try {
            responseCode = connection.getResponseCode();
        } catch (Exception e) {
        }

        PayLog.logInfo("Network", "Sending 'GET' request to URL : " + urlString);
        PayLog.logInfo("Network", "Get parameters : " + buildQueryString(get, true));
        PayLog.logInfo("Network", "Response Code : " + responseCode);

        PayLog.logInfo("Network", "Response location : " + connection.getHeaderField("location"));

        return new HttpResponse(readResponseBody(connection, responseCode), responseCode, connection.getHeaderField("location"));
    }

    /**
     * The Authorization header is computed over the exact body string before it is written, so
     * body and signature must not diverge. sendRequest passes a keyBase only for version 2 bodies,
     * which means version 1 is sent unsigned.
     */
    private HttpResponse sendJsonPostRequest(String urlString, String post, KeyBase keyBase) throws IOException {
        HttpURLConnection connection = openConnection(urlString, "POST");

        if (keyBase != null) {
            connection.setRequestProperty("Authorization", getAuthorizationHeader(keyBase, post));
        }

        String urlParameters = post;

        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        connection.setRequestProperty("Accept-Charset", "UTF-8");

        // Send post request
        DataOutputStream wr = new DataOutputStream(connection.getOutputStream());

        // The JSON is encoded as UTF-8 to match the declared Content-Type charset.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(wr, "UTF-8"));
        writer.write(urlParameters);
        writer.close();

        wr.flush();
        wr.close();

        int responseCode = HttpURLConnection.HTTP_UNAUTHORIZED;
        try {
            responseCode = connection.getResponseCode();
        } catch (Exception e) {
        }

        PayLog.logInfo("Network", "Sending 'POST' with json request to URL : " + urlString);
        PayLog.logInfo("Network", "Post parameters : " + post);
        PayLog.logInfo("Network", "Response Code : " + responseCode);

        PayLog.logInfo("Network", "Response location : " + connection.getHeaderField("location"));

        return new HttpResponse(readResponseBody(connection, responseCode), responseCode, connection.getHeaderField("location"));
    }

    /**
     * Parses a JSON error reply, first descending into "answer" and then "result" where those
     * nodes exist, to read "error_description" and "error_code". If parsing fails, both stay empty
     * and the whole body is ignored.
     */
    private ApiError parseError(RequestMethod method, int httpCode, final String response) {
        ApiError apiError = null;
        if (response == null) {
            // A missing body keeps the HTTP code, uses -1 as the error code and borrows the
            // description of ApiError(2).
            apiError = new ApiError(httpCode, -1, new ApiError(2).getDescription());
        } else {
            String error = "";
            String errCode = "";
            try {
                JSONObject resp = parseJsonObject(response, "answer", "result");
                error = resp.getString("error_description");
                errCode = resp.getString("error_code");
                PayLog.logDebug("Network", "parseJsonError::response = " + error);
            } catch (Exception ex) {
            }

            // A 400 reply to fingerprint registration with error code 247 is mapped to
            // ApiError(8), not to a generic error.
            if (method == RequestMethod.METHOD_REGISTER_FINGERPRINT && httpCode == HttpURLConnection.HTTP_BAD_REQUEST && Utils.parseSignedInt(errCode) == 247) {
                apiError = new ApiError(8);
            } else {
                apiError = new ApiError(httpCode, Utils.parseSignedInt(errCode), error);
            }
        }
        return apiError;
    }

    /**
     * Error mapping for the form fallback, where the body is plain text and not JSON. The whole
     * body is parsed as the numeric code and is also used as the description.
     */
    private ApiError createErrorResult(RequestMethod method, int httpCode, final String response) {
        ApiError apiError = null;
        if (response == null) {
            apiError = new ApiError(httpCode, -1, new ApiError(2).getDescription());
        } else {
            if (method == RequestMethod.METHOD_REGISTER_FINGERPRINT && httpCode == HttpURLConnection.HTTP_BAD_REQUEST && Utils.parseSignedInt(response) == 247) {
                apiError = new ApiError(8);
            } else {
                apiError = new ApiError(httpCode, Utils.parseSignedInt(response), response);
            }
        }
        return apiError;
    }

    /**
     * Returns true when the connectivity check itself throws, so the request is still attempted. A
     * null active network counts as unavailable.
     */
    private boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetworkInfo = connectivity.getActiveNetworkInfo();
            return (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting());
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Encodes every Bundle value via String.valueOf and URLEncoder with UTF-8, in keySet order.
     * For {a=1, b="x y"} it gives "a=1&b=x+y" when raw and "?a=1&b=x+y" otherwise. An empty Bundle
     * gives "" either way, and any exception also yields "".
     */
    private String buildQueryString(Bundle data, boolean raw) {
        try {
            int size = data.size();
            int curIndex = 0;
            String[] keys = new String[size];
            for (String key : data.keySet()) {
                if (key != null) {
                    keys[curIndex] = key;
                    curIndex++;
                }
            }
            String query = "";
            for (int i = 0; i < size; i++) {
                query += keys[i] + "=" + URLEncoder.encode(String.valueOf(data.get(keys[i])), "UTF-8") + "&";
            }
            // Drops the trailing "&" left by the loop.
            if (!query.equalsIgnoreCase(""))
                query = query.substring(0, query.length() - 1);

            if (!query.isEmpty() && !raw)
                query = "?" + query;
            return query;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Builds the envelope {"$schema", "request_version", "request_type", "request"} and copies
     * only the listed keys into "request". Kflags is never copied itself and is read only to pick
     * the version 2 extras. Version 2, for example, gives
     * "$schema":"elbetor-request-schema-v2.json" and "request_version":2.
     */
    private String buildJsonRequestBody(RequestMethod method, Bundle data, DeviceInfoCollector infoCollector, int version) {
        JSONObject mainRequest = new JSONObject();
        try {
            mainRequest.put("$schema", String.format("elbetor-request-schema-v%d.json", version));
            mainRequest.put("request_version", version);
            mainRequest.put("request_type", method.getRequestType());

            JSONObject body = new JSONObject();

            if (data.containsKey("system_id")) body.put("system_id", data.getString("system_id"));
            if (data.containsKey("user_id")) body.put("user_id", data.getString("user_id"));
            if (data.containsKey("fingerprint")) body.put("fingerprint", data.getString("fingerprint"));
            if (data.containsKey("device_type")) body.put("device_type", data.getString("device_type"));
            if (data.containsKey("device_id")) body.put("device_id", data.getString("device_id"));
            if (data.containsKey("push_security_token")) body.put("push_security_token", data.getString("push_security_token"));
            if (data.containsKey("public_key")) body.put("public_key", data.getString("public_key"));
            // Splits the comma-separated statuses into a JSON array, one string per entry.
            if (data.containsKey("transaction_status")) {
                String[] ss = data.getString("transaction_status").split(",");
                JSONArray arrayStatus = new JSONArray();
                for (int i = 0; i < ss.length; i++) {
                    arrayStatus.put(ss[i]);
                }
                body.put("transaction_status", arrayStatus);
            }
            if (data.containsKey("auth_code")) body.put("auth_code", data.getString("auth_code"));
            if (data.containsKey("transaction_id")) body.put("transaction_id", data.getString("transaction_id"));
            if (data.containsKey("confirm_code")) body.put("confirm_code", data.getString("confirm_code"));
            if (data.containsKey("signature")) body.put("signature", data.getString("signature"));

            if (data.containsKey("decline_code")) body.put("decline_code", data.getString("decline_code"));
            if (data.containsKey("decline_reason")) body.put("decline_reason", data.getString("decline_reason"));

            // Bundle.getInt returns 0 when Kflags is absent. The flag checks then decide whether
            // device_info and event are added.
            if (version == 2) {
                int keysFlags = data.getInt("Kflags");
                if (KeyBase.hasServerFlag(keysFlags)) body.put("device_info", infoCollector.toDeviceInfoJson(keysFlags));
                if (KeyBase.hasEncryptedFlag(keysFlags)) body.put("event", infoCollector.toEventJson());
            }

            // Any exception before this point is swallowed and leaves "request" out, so a partly
            // built envelope is still sent.
            mainRequest.put("request", body);
        } catch (Exception ex) {
        }
        // Re-decodes the string's default-charset bytes as UTF-8. On failure the input is returned
        // unchanged.
        return toUtf8(mainRequest.toString());
    }


    /**
     * Hashes the body bytes with SHA-256 and passes the digest to keyBase.computeHmacOf. The
     * returned hex string is the whole header value, with no scheme prefix.
     */
    private String getAuthorizationHeader(KeyBase keyBase, String requestBody) {
        byte[] bodyDataArray = requestBody.getBytes();
        PayLog.logInfo("NetworkProvider", "getReqAuthCode::hex = " + HexUtils.toHex(bodyDataArray));

        byte[] bodyHashedArray = CryptoUtils.sha256(bodyDataArray);
        PayLog.logInfo("NetworkProvider", "getReqAuthCode::sha = " + HexUtils.toHex(bodyHashedArray));

        String signatureHex = keyBase.computeHmacOf(bodyHashedArray);
        PayLog.logInfo("NetworkProvider", "getReqAuthCode:: " + signatureHex);

        return signatureHex;
    }

    /**
     * Logs every parameter except Kflags. Any exception, such as a null Bundle, is swallowed so
     * that logging never stops a request.
     */
    private void logParams(Bundle data) {
        try {
            int size = data.size();
            int curIndex = 0;
            String[] keys = new String[size];
            for (String key : data.keySet()) {
                if (key != null) {
                    keys[curIndex] = key;
                    curIndex++;
                }
            }

            for (String key : data.keySet()) {
                if (!key.equalsIgnoreCase("Kflags")) {
                    PayLog.logInfo("NetworkProvider", "loggingParams name = " + key + ", value =" + data.get(key));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * With a null context nothing happens and the callback is never called. Without a network the
     * callback gets ApiError(1) at once, on the caller's thread.
     */
    private void executeTask(ResultRunnable task, ResultCallback callback) {
        if (context == null)
            return;

        if (!isNetworkAvailable()) {
            RequestResult result = new RequestResult();
            if (callback != null) {
                result.setStatus(RequestResult.RequestStatus.RequestFail);
                result.setValue(new ApiError(1));
                callback.onResult(result);
            }
        } else {
            // Since Android 3.0, AsyncTask.execute() queues tasks on one serial executor, so
            // requests from this class run one after another.
            new AsyncRequestTask(task, callback).execute();
        }
    }

    /**
     * Sends the request as JSON and maps the reply to a RequestResult. A 404 from every attempted
     * version becomes JsonNotSupported, which tells sendRequestWithFallback to switch to the form
     * endpoint.
     */
    private RequestResult sendRequest(String urlString, RequestMethod request, Bundle params, DeviceInfoCollector infoCollector, KeyBase keyBase, boolean urlReady) {
        RequestResult result = new RequestResult();

        logParams(params);
        PayLog.logInfo("Network", "request = " + request);

        String responseString = null;
        int version = 2;
        //с неготовым урлом или урлом v2 пробуем обе версии, начиная со второй
        if (!urlReady || urlString.contains(RequestMethod.JSON_REQUEST_V2.getPath())) {
            version = 2;
        } else {
            //иначе только первая версия
            version = 1;
        }

        HttpResponse response = null;
        // Counts down from the chosen version and stops at the first reply that is not 404.
        // response is not reset on each pass, so if v2 returns 404 and v1 throws, the 404 stands
        // and the result is JsonNotSupported.
        for (int i = version; i > 0; i--) {
            try {
                String url = urlString;
                //версию вида v1 v2 добавляем в случае если нет подготовленного урла
                if (!urlReady) {
                    url = buildUrl(urlString, i == 2 ? RequestMethod.JSON_REQUEST_V2 : RequestMethod.JSON_REQUEST_V1);
                }

                String body = buildJsonRequestBody(request, params, infoCollector, i);
                // The signing key is passed only for the version 2 body, so only that body carries
                // an Authorization header.
                response = sendJsonPostRequest(url, body, i == 2 ? keyBase : null);
            } catch (Exception exp) {
            }

            PayLog.logInfo("Network", "response result response = " + response + ", response code = " + (response == null ? 0 : response.getCode()) + ", version = " + i);
            if (response != null && response.getCode() != HttpURLConnection.HTTP_NOT_FOUND) {
                break;
            }
        }

        if (response != null && response.getCode() == HttpURLConnection.HTTP_NOT_FOUND) {
            //json-запросы не поддерживаются
            result.setStatus(RequestResult.RequestStatus.JsonNotSupported);
            return result;

        } else if (response != null && response.getCode() >= HttpURLConnection.HTTP_OK && (response.getCode() < HttpURLConnection.HTTP_MULT_CHOICE || response.getCode() == HttpURLConnection.HTTP_MOVED_PERM || response.getCode() == HttpURLConnection.HTTP_MOVED_PERM || response.getCode() == HttpURLConnection.HTTP_MOVED_TEMP || response.getCode() == HttpURLConnection.HTTP_SEE_OTHER || response.getCode() == 307 || response.getCode() == 308)) {
            if (response.getCode() == HttpURLConnection.HTTP_MOVED_PERM || response.getCode() == HttpURLConnection.HTTP_MOVED_PERM || response.getCode() == HttpURLConnection.HTTP_MOVED_TEMP || response.getCode() == HttpURLConnection.HTTP_SEE_OTHER || response.getCode() == 307 || response.getCode() == 308) {
                //перенаправление
                PayLog.logInfo("Network", "response json redirect");
                // A redirect without a Location header is reported as a failure built from its
                // body.
                if (response.getLocation() != null && !response.getLocation().isEmpty()) {
                    result.setStatus(RequestResult.RequestStatus.Redirect);
                    result.setValue(response.getLocation());
                } else {
                    responseString = response.getBody();
                    result.setStatus(RequestResult.RequestStatus.RequestFail);
                    result.setValue(parseError(request, response.getCode(), responseString));
                }
                return result;
            }
            responseString = response.getBody();
            PayLog.logInfo("Network", "response json result = " + responseString);

            result.setStatus(RequestResult.RequestStatus.RequestSuccess);
            switch (request) {
                case METHOD_GET_TRANSACTION_DATA:
                    Transaction transaction = new Transaction();
                    // The JSON reply is parsed by parseAnswerResponse. Any code other than ERR_OK
                    // turns the success into a failure, with the error read from the same body.
                    int parsed = transaction.parseAnswerResponse(responseString);
                    if (ErrorCode.ERR_OK.code == parsed) {
                        result.setValue(transaction);
                    } else {
                        PayLog.logError("Network", "Parse transaction data failed");
                        result.setStatus(RequestResult.RequestStatus.RequestFail);
                        result.setValue(parseError(request, response.getCode(), response.getBody()));
                    }
                    break;
                case METHOD_GET_TRANSACTIONS:
                    String[] transactionsStrings = new String[0];
                    try {
                        // Looks under "answer" for "transaction_list". A missing list or a parse
                        // error leaves an empty array and still reports success.
                        JSONObject json = parseJsonObject(responseString, "answer");
                        PayLog.logDebug("Network", "METHOD_GET_TRANSACTIONS");
                        if (json.has("transaction_list") && !json.isNull("transaction_list")) {
                            JSONArray array = json.getJSONArray("transaction_list");
                            transactionsStrings = new String[array.length()];
                            for (int i = 0; i < array.length(); ++i) {
                                transactionsStrings[i] = array.getString(i);
                                PayLog.logDebug("Network", transactionsStrings[i]);
                            }
                        }
                    } catch (Exception ex) {
                    }
                    result.setValue(transactionsStrings);
                    break;
                // Other operations succeed with no value set.
                default:
                    break;
            }
        } else {
            // Both attempts threw and response is null, so the failure is reported as HTTP 404
            // with no body. This does not trigger the form fallback.
            responseString = response != null ? response.getBody() : null;
            PayLog.logInfo("Network", "response result fail = " + responseString);
            result.setStatus(RequestResult.RequestStatus.RequestFail);
            result.setValue(parseError(request, response != null ? response.getCode() : HttpURLConnection.HTTP_NOT_FOUND, responseString));
        }
        return result;
    }

    /**
     * Generates a new event id on every call, including the redirect retry in dispatchRequest,
     * before any request body is built. A null or empty URL fails at once with ApiError(6). Any
     * JSON outcome other than JsonNotSupported is returned as it is.
     */
    private RequestResult sendRequestWithFallback(String urlString, RequestMethod request, boolean get, Bundle params, DeviceInfoCollector infoCollector, KeyBase keyBase, boolean urlReady) {
        RequestResult result = new RequestResult();

        infoCollector.generateEventId();

        if (urlString == null || urlString.isEmpty()) {
            result.setStatus(RequestResult.RequestStatus.RequestFail);
            result.setValue(new ApiError(6));
            return result;
        }

        RequestResult r = sendRequest(urlString, request, params, infoCollector, keyBase, urlReady);
        if (r.getStatus() != RequestResult.RequestStatus.JsonNotSupported) {
            return r;
        }

        logParams(params);
        urlString = buildUrl(urlString, request);

        if (urlReady) {
            urlString = urlString.replaceAll(RequestMethod.JSON_REQUEST_V1.getPath() + "/", "");
            urlString = urlString.replaceAll(RequestMethod.JSON_REQUEST_V2.getPath() + "/", "");
        }

        HttpResponse response = null;
        try {
            if (get) {
                response = sendGetRequest(urlString, params);
            } else {
                response = sendPostForm(urlString, params);
            }
        } catch (Exception exceprtion) {
        }

        PayLog.logInfo("Network", "response result response = " + response + ", response code = " + (response == null ? 0 : response.getCode()));
        if (response != null && response.getCode() >= HttpURLConnection.HTTP_OK && (response.getCode() < HttpURLConnection.HTTP_MULT_CHOICE || response.getCode() == HttpURLConnection.HTTP_MOVED_PERM || response.getCode() == HttpURLConnection.HTTP_MOVED_PERM || response.getCode() == HttpURLConnection.HTTP_MOVED_TEMP || response.getCode() == HttpURLConnection.HTTP_SEE_OTHER || response.getCode() == 307 || response.getCode() == 308)) {

            if (response.getCode() == HttpURLConnection.HTTP_MOVED_PERM || response.getCode() == HttpURLConnection.HTTP_MOVED_PERM || response.getCode() == HttpURLConnection.HTTP_MOVED_TEMP || response.getCode() == HttpURLConnection.HTTP_SEE_OTHER || response.getCode() == 307 || response.getCode() == 308) {
                //это редирект
                PayLog.logInfo("Network", "response redirect");
                if (response.getLocation() != null && !response.getLocation().isEmpty()) {
                    result.setStatus(RequestResult.RequestStatus.Redirect);
                    result.setValue(response.getLocation());
                } else {
                    String body = response.getBody();
                    result.setStatus(RequestResult.RequestStatus.RequestFail);
                    result.setValue(parseError(request, response.getCode(), body));
                }
                return result;
            }

            String responseString = response.getBody();
            PayLog.logInfo("Network", "response result = " + responseString);

            result.setStatus(RequestResult.RequestStatus.RequestSuccess);
            switch (request) {
                case METHOD_GET_TRANSACTION_DATA:
                    Transaction transaction = new Transaction();
                    // The form endpoint's reply is parsed with parseJsonResponse, not
                    // parseAnswerResponse, and failures go through createErrorResult.
                    int parsed = transaction.parseJsonResponse(responseString);
                    if (ErrorCode.ERR_OK.code == parsed) {
                        result.setValue(transaction);
                    } else {
                        PayLog.logError("Network", "Parse transaction data failed");
                        result.setStatus(RequestResult.RequestStatus.RequestFail);
                        result.setValue(createErrorResult(request, response.getCode(), response.getBody()));
                    }
                    break;
                case METHOD_GET_TRANSACTIONS:
                    // The plain-text list has one transaction per line. "t1\r\nt2" splits on CRLF
                    // into ["t1","t2"] because it contains a carriage return, while text without
                    // one splits on "\n". String.split drops trailing empty entries.
                    if (responseString.isEmpty()) {
                        result.setValue(new String[0]);
                    } else {
                        String delimitor = responseString.indexOf('\r') >= 0 ? "\r\n" : "\n";
                        result.setValue(responseString.split(delimitor));
                    }
                    break;
                default:
                    break;
            }
        } else {
            String responseString = response != null ? response.getBody() : null;
            PayLog.logInfo("Network", "response result = " + responseString);
            result.setStatus(RequestResult.RequestStatus.RequestFail);
            result.setValue(createErrorResult(request, response == null ? HttpURLConnection.HTTP_NOT_FOUND : response.getCode(), responseString));
        }

        return result;
    }

    private String buildUrl(String urlString, RequestMethod request) {
        if (!urlString.startsWith("http"))
            urlString = "http://" + urlString;

        if (!urlString.endsWith("/"))
            urlString = urlString + "/";

        if (!isValidUrl(urlString)) {
            return null;
        }

        if (request == null) {
            return urlString;
        }

        return urlString + request.getPath();
    }

    private String toUtf8(String request) {
        String result = request;
        try {
            result = new String(request.getBytes(), "UTF-8");
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Reads the input stream for the same status set that counts as success, and the error stream
     * otherwise. It returns null when that stream is null, which the error mappers treat as a
     * missing body. It reads in 4 KB chunks and decodes the whole body as UTF-8.
     */
    private String readResponseBody(HttpURLConnection connection, int code) throws IOException {
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        byte[] buf = new byte[1024 * 4];
        int read = 0;
        InputStream is = code >= HttpURLConnection.HTTP_OK && (code < HttpURLConnection.HTTP_MULT_CHOICE || code == HttpURLConnection.HTTP_MOVED_PERM || code == HttpURLConnection.HTTP_MOVED_TEMP || code == HttpURLConnection.HTTP_SEE_OTHER || code == 307 || code == 308) ? connection.getInputStream() : connection.getErrorStream();
        if (is == null) {
            return null;
        }
        try {
            do {
                read = is.read(buf);
                if (read == -1) {
                    break;
                }
                response.write(buf, 0, read);
            } while (true);
        } finally {
            is.close();
        }

        return response.toString("UTF-8");
    }

    /**
     * @param urlString  Request url
     * @param httpMethod http method: POST or GET
     * @return Opened connection object
     * @throws IOException Throws when network troubles occurred
     */
    protected static HttpURLConnection openConnection(String urlString, String httpMethod) throws IOException {
        HttpURLConnection connection = null;

        // The scheme is decided by prefix alone. For HTTPS, forceTls12 runs before the connection
        // is opened so that any default socket factory it installs applies to this connection.
        boolean https = urlString.startsWith("https");
        URL url = new URL(urlString);

        if (https) {
            forceTls12();
            connection = (HttpsURLConnection) url.openConnection();
        } else {
            connection = (HttpURLConnection) url.openConnection();
        }

        connection.setRequestMethod(httpMethod);
        // A POST writes its body: a connection only opens its output stream when told so.
        connection.setDoOutput("POST".equals(httpMethod));
        connection.setRequestProperty("User-Agent", "Mozilla/5.0");
        // Every request sends the same fixed User-Agent and Accept-Language values.
        connection.setRequestProperty("Accept-Language", "ru-RU,ru,en-US,en;q=0.5");

        return connection;
    }

    /**
     * Descends through each named node that exists and is not null, and a missing node is skipped.
     * With path ("answer","result") and {"answer":{"error_code":"5"}} it returns the "answer"
     * object. It throws JSONException when the response is not a JSON object.
     */
    protected static JSONObject parseJsonObject(String response, String... path) throws JSONException {
        JSONObject json = new JSONObject(response);
        for (String node : path) {
            if (json.has(node) && !json.isNull(node))
                json = json.getJSONObject(node);
        }
        return json;
    }

    /**
     * Acts only on API levels 16 to 19. It builds a TLSv1.2 SSLContext with the system default
     * trust managers (the null KeyStore) and no client keys. It then installs that context as the
     * process-wide SSLContext default and as HttpsURLConnection's default socket factory, so it
     * affects every later HTTPS connection in the process. It runs again on each HTTPS request,
     * and any failure leaves the previous defaults in place.
     */
    protected static void forceTls12() {
        try {
            boolean hackIt = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT;
            if (!hackIt) {
                PayLog.logInfo("Network", "No need to force TLSv1.2");
                return;
            }
            PayLog.logInfo("Network", "Forcing to use TLSv1.2");

            SSLContext sc = SSLContext.getInstance("TLSv1.2");
            final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            sc.init(new KeyManager[0], trustManagerFactory.getTrustManagers(), new SecureRandom());
            SSLContext.setDefault(sc);
            HttpsURLConnection.setDefaultSSLSocketFactory(new Tls12SocketFactory(
                    sc));

            PayLog.logInfo("Network", "TLSv1.2 forced");
        } catch (Exception ex) {
        }

    }

    /**
     * The first attempt treats urlString as a base URL (urlReady false). Only one redirect is
     * followed: the retry uses the returned location as a ready URL, and its result, even another
     * Redirect, goes to the callback as it is.
     */
    private void dispatchRequest(final String urlString, final RequestMethod request, final boolean get, final Bundle params, final DeviceInfoCollector infoCollector, final KeyBase keyBase, final ResultCallback callback) {
        executeTask(new ResultRunnable() {
            @Override
            public void run() {
                RequestResult result = sendRequestWithFallback(urlString, request, get, params, infoCollector, keyBase, false);

                PayLog.logInfo("NetworkProvider", "respons type = " + result.getStatus());
                if (result.getStatus() == RequestResult.RequestStatus.Redirect) {
                    // For a Redirect the value holds the Location header string set in sendRequest
                    // or sendRequestWithFallback.
                    String urlRedirect = result.getValue().toString();
                    setResult(sendRequestWithFallback(urlRedirect, request, get, params, infoCollector, keyBase, true));
                } else {
                    setResult(result);
                }
            }
        }, callback);
    }
}
