package app.request;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Errors;
import com.valritix.mbcphone.toolset.ApiClient;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import app.db.BankDatabase;
import app.xml.BaseResponseHandler;
import sax.SaxParser;

/**
 * Base of the request workers: a task that MainDataManager starts on RequestManager under the
 * worker name (requestId). It builds a request {@code <R v t n c>}, posts it to the bank server
 * through an ApiClient, parses the answer {@code <A>} with a SAX handler and collects the server's
 * errors, which the UI tasks then show.
 */
public abstract class BaseRequestTask implements Runnable {

    protected final MBSClient client;
    /** The worker name the task runs under; results are delivered on it. */
    protected final String requestId;
    protected final ClientProfile profile;
    /** The worker's arguments. */
    protected Bundle params;
    protected final List<Errors> errors = new ArrayList<>();
    /** Set by the workers that run before sign-in, without a session. */
    protected boolean anonymous;

    /** Parameters for the next request, sent as the attributes of one {@code <p>}. */
    private final Map<String, String> requestParams = new TreeMap<>();
    private volatile boolean cancelled;
    private ApiClient apiClient;
    private Handler handler;

    public BaseRequestTask(MBSClient client, String requestId, ClientProfile profile, Bundle params) {
        this.client = client;
        this.requestId = requestId;
        this.profile = profile;
        this.params = params != null ? params : new Bundle();
    }

    public String getRequestId() {
        return requestId;
    }

    public Context getContext() {
        return client;
    }

    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public Bundle getParams() {
        return params;
    }

    public List<Errors> getErrors() {
        return errors;
    }

    /** The client of the request under way, or null before the first one. */
    public ApiClient getClient() {
        return apiClient;
    }

    /** Whether the task may run only in a signed-in session. */
    public boolean requiresSession() {
        return !anonymous;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }

    /** Adds a parameter to the next request. */
    protected void addParam(String name, String value) {
        requestParams.put(name, value != null ? value : "");
    }

    /** Drops the parameters not yet sent. */
    protected void reset() {
        requestParams.clear();
    }

    /** Adds the general error that the user is shown when nothing more precise is known. */
    protected void addGeneralError() {
        errors.add(new Errors(0, "0", client.getString(R.string.AuthGeneralError)));
    }

    /**
     * Creates the request document {@code <R v t n c/>} in the version the session database keeps
     * for this kind of request (the server's versions list), "1.0" when it keeps none.
     */
    protected Document createRequest(String type, String name, String context) {
        BankDatabase database = client.getUserSession();
        String version = database != null ? database.getVersion(type, name, context) : "1.0";
        return createRequest(type, name, context, version);
    }

    /**
     * Creates the request document {@code <R v=version t=type n=name c=context/>}.
     */
    protected Document createRequest(String type, String name, String context, String version) {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = document.createElement("R");
            root.setAttribute("v", version);
            root.setAttribute("t", type);
            root.setAttribute("n", name);
            root.setAttribute("c", context);
            document.appendChild(root);
            return document;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Touches the server between the requests of a batch with the profile's session (the answer is
     * not read), so the session stays alive while a long batch runs.
     */
    protected void sendWithMethod(ApiClient.HttpMethod method, ClientProfile profile, boolean withSession) {
        ApiClient touch = new ApiClient();
        MBSClient.getAppComponent().injectApiClient(touch);
        try {
            touch.execute(method, "");
        } catch (Exception ignored) {
        }
    }

    /**
     * Creates the request with the parameters added so far, sends it and parses the answer.
     */
    protected boolean sendRequest(String type, String name, String context, BaseResponseHandler handler) {
        return sendRequest(createRequest(type, name, context), handler);
    }

    /**
     * Sends the request and parses the answer with the handler. The server's errors and a failed
     * exchange (L511) are added to {@link #errors}.
     *
     * @return true when the answer came and carries no error
     */
    protected boolean sendRequest(Document request, BaseResponseHandler handler) {
        Element root = request.getDocumentElement();
        if (!requestParams.isEmpty()) {
            Element p = request.createElement("p");
            for (Map.Entry<String, String> param : requestParams.entrySet()) {
                p.setAttribute(param.getKey(), param.getValue());
            }
            root.appendChild(p);
            requestParams.clear();
        }
        Properties properties = new Properties();
        properties.setProperty("RequestType", root.getAttribute("t"));
        properties.setProperty("RequestName", root.getAttribute("n"));
        properties.setProperty("RequestContext", root.getAttribute("c"));
        handler.loadRequest(properties);

        String answer;
        try {
            apiClient = new ApiClient();
            MBSClient.getAppComponent().injectApiClient(apiClient);
            answer = apiClient.execute(ApiClient.HttpMethod.POST, toXml(request));
        } catch (Exception e) {
            errors.add(new Errors(0, "L511", client.getString(R.string.no_internet_connection)));
            return false;
        }
        if (isCancelled()) {
            return false;
        }
        if (!new SaxParser().parse(handler, new InputSource(new StringReader(answer)))) {
            addGeneralError();
            return false;
        }
        errors.addAll(handler.getErrors());
        return !handler.hasErrors();
    }

    private static String toXml(Document document) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        StringWriter out = new StringWriter();
        transformer.transform(new DOMSource(document), new StreamResult(out));
        return out.toString();
    }
}
