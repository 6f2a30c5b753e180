/*
 * Builds an OkHttp request for the URL the cookie store gives, sends it synchronously on the
 * calling thread and returns the body as text. Before sending, execute stores an Apache request
 * object whose cancel callback cancels the OkHttp call, so aborting that object stops the network
 * call.
 */
package com.valritix.mbcphone.toolset;

import app.client.CookieStore;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.application.MainDataManager;
import com.valritix.mbcphone.structures.ClientProfile;

import java.io.IOException;

import network.ServerUrls;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Sends one request of the legacy tasks to the bank's endpoint, with the headers of the new
 * stack and the signed-in profile's session id, and returns the answer's text. getRequest() is
 * the running request, which RequestManager aborts to cancel a task.
 */
public class ApiClient {

    public enum HttpMethod {
        GET,
        POST
    }

    OkHttpClient httpClient;

    CookieStore cookieStore;

    private HttpRequestBase request;

    public HttpUriRequest getRequest() {
        return request;
    }

    public String execute(HttpMethod method, String body) throws IOException {
        String url = ServerUrls.getUrl(cookieStore);
        Request.Builder builder = new Request.Builder()
            .url(url)
            .addHeader("AppVersionName", "4.1.1.17")
            .addHeader("DeviceOSType", "Android");
        // Only POST carries a body; GET sends the headers alone.
        if (method == HttpMethod.POST) {
            builder.addHeader("content-type", "text/xml")
                .addHeader("charset", "utf-8")
                .post(RequestBody.create(MediaType.parse("text/xml"), body));
        }
        String sidKey = cookieStore.getSidHeaderName();
        // Whenever the store names a session header it is sent: as "SID=" plus the id when a
        // session exists, otherwise empty.
        if (sidKey != null) {
            String sessionId = sessionId();
            builder.addHeader(sidKey, sessionId == null ? "" : "SID=" + sessionId);
        }

        Call call = httpClient.newCall(builder.build());
        // Replaced on every call, so getRequest refers only to the latest request; this object is
        // never executed, it only carries the cancel hook.
        request = method == HttpMethod.POST ? new HttpPost(url) : new HttpGet(url);
        request.setCancellable(() -> {
            call.cancel();
            return true;
        });
        // Try-with-resources closes the response and frees the connection; the body bytes are
        // decoded with the platform default charset.
        try (Response response = call.execute()) {
            return new String(response.body().bytes());
        }
    }

    private static String sessionId() {
        MainDataManager data = MBSClient.getInstance().getForegroundState();
        // A null at any link (no foreground state, no profile, no session) yields null.
        ClientProfile profile = data != null ? data.getDocument() : null;
        return profile != null && profile.getSession() != null ? profile.getSession().getSession() : null;
    }
}
