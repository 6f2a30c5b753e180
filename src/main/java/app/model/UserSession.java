/*
 * Holds the signed-in user's identity, session token and states, a Properties set of session
 * parameters, a Bundle, and per-customer signing limit modes. The full constructor loads the
 * parameters from Properties text. toContentValues writes the same fields back out as column
 * entries, with the parameters serialized again by serializeParameters. Bindings map a customer id
 * to a LimitMode parsed from scheme codes, and they change only through setBindings, addBinding
 * and clear.
 */
package app.model;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;

import com.valritix.mbcphone.screen.model.docs.auth.GetAvailableAccessResponse;
import com.valritix.mbcphone.structures.LimitMode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class UserSession {
    /**
     * The no-argument constructor leaves every field at these defaults, so userId reads -1 and the
     * strings are empty until set.
     */
    private int userId = -1;
    private String login = "";
    private String session = "";
    private int sessionState = 0;
    private Long dateTimeAuthorize = null;
    private Properties parameters = new Properties();
    private Bundle bundle = new Bundle();
    private int deviceState = 0;
    private String email = "";
    private String phone = "";
    private String fullName = "";
    private String webimClientFields = "";
    private int accessRecoveryInfo = 0;
    /**
     * An owned map that is never replaced; setBindings copies entries into it, so later changes to
     * the caller's map have no effect here.
     */
    private final Map<String, LimitMode> bindings = new HashMap<>();

    public UserSession(int userId, String login, String session, int sessionState, Long time, String parameters,
                       int deviceState, String email, String phone, String fullName, String webimClientFields,
                       int accessRecoveryInfo) {
        this.userId = userId;
        this.login = login;
        // A null session is stored as the empty string, as setSession also does.
        this.session = session != null ? session : "";
        this.sessionState = sessionState;
        this.dateTimeAuthorize = time;
        this.parameters = new Properties();
        bundle = new Bundle();
        try {
            // Reads the string as Properties text in UTF-8. Any failure, including a null
            // parameters string, is swallowed, which leaves whatever was loaded so far, or
            // nothing.
            this.parameters.load(new InputStreamReader(new ByteArrayInputStream(parameters.
                    getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8));
        } catch (Exception e) {
        }
        this.deviceState = deviceState;
        this.email = email;
        this.phone = phone;
        this.fullName = fullName;
        this.webimClientFields = webimClientFields;
        this.accessRecoveryInfo = accessRecoveryInfo;
    }

    public UserSession() {
    }

    /**
     * Maps scheme code 1 to SINGLE_ONLY and 2 to OTHER_CASES; null, empty or any other code gives
     * null.
     */
    private LimitMode parseSignatureScheme(String signatureScheme) {
        if (TextUtils.isEmpty(signatureScheme)) {
            return null;
        }
        switch (signatureScheme) {
            case "1":
                return LimitMode.SINGLE_ONLY;
            case "2":
                return LimitMode.OTHER_CASES;
            default:
                return null;
        }
    }

    public void setWebimClientFields(String webimClientFields) {
        this.webimClientFields = webimClientFields;
    }

    public void setBindings(Map<String, LimitMode> limits) {
        bindings.clear();
        if (null != limits) {
            bindings.putAll(limits);
        }
    }

    /**
     * Stores the parsed scheme under the customer id and replaces any earlier one; a response with
     * an unknown scheme adds nothing and leaves an existing binding in place.
     */
    public void addBinding(GetAvailableAccessResponse.CustomerBindingInfo response){
        LimitMode scheme = parseSignatureScheme(response.signatureScheme);
        if (null != scheme) {
            bindings.put(response.customerId, scheme);
        }
    }

    /**
     * Empties the bundle, parameters and bindings but keeps the user id, login, session and
     * contact fields.
     */
    public void clear() {
        if (null != bundle) {
            bundle.clear();
        }
        if (null != parameters) {
            parameters.clear();
        }
        bindings.clear();
    }

    public int getAccessRecoveryInfo() {
        return accessRecoveryInfo;
    }

    public int getDeviceState() {
        return deviceState;
    }

    public String getEmail() {
        return email;
    }

    public String getFullName() {
        return fullName;
    }

    public int getSessionState() {
        return sessionState;
    }

    public int getUserId() {
        return userId;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Parameters is stored as the Properties text from serializeParameters, the same format the
     * full constructor loads.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("ID", userId);
        values.put("Login", login);
        values.put("Session", session);
        values.put("SessionState", sessionState);
        values.put("DateTimeAuthorize", dateTimeAuthorize);
        values.put("Parameters", serializeParameters());
        values.put("DeviceState", deviceState);
        values.put("Email", email);
        values.put("Phone", phone);
        values.put("FullName", fullName);
        values.put("WebimClientFields", webimClientFields);
        values.put("AccessRecoveryInfo", accessRecoveryInfo);
        return values;
    }

    public String getSession() {
        return session;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public Properties getParameters() {
        return parameters;
    }

    /** News and messages are shown as plain text when the session's parameters say so. */
    public boolean isPlainTextMode() {
        // parseBoolean gives true only for "true" in any letter case, so a missing key gives
        // false.
        return Boolean.parseBoolean(parameters.getProperty("PlainTextMode"));
    }

    /**
     * Properties.store writes an empty comment line and a timestamp comment ahead of the entries,
     * and load skips comment lines, so the text can be read back by the constructor. If store
     * throws IOException, the output of Properties.list is returned instead.
     */
    public String serializeParameters() {
        StringWriter writer = new StringWriter();
        try {
            parameters.store(new PrintWriter(writer), "");
        } catch (IOException e) {
            parameters.list(new PrintWriter(writer));
        }
        return writer.getBuffer().toString();
    }

    /**
     * Returns null for a customer that has no binding.
     */
    public LimitMode getBinding(String customerId) {
        return bindings.get(customerId);
    }

    /**
     * Returns the live internal map, so changes made through it affect this session.
     */
    public Map<String, LimitMode> getBindings() {
        return bindings;
    }

    public String getWebimClientFields() {
        return webimClientFields;
    }

    public void setAccessRecoveryInfo(int accessRecoveryInfo) {
        this.accessRecoveryInfo = accessRecoveryInfo;
    }

    public void setDateTimeAuthorize(Long dateTimeAuthorize) {
        this.dateTimeAuthorize = dateTimeAuthorize;
    }

    public void setDeviceState(int deviceState) {
        this.deviceState = deviceState;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSession(String session) {
        this.session = session != null ? session : "";
    }

    public void setSessionState(int sessionState) {
        this.sessionState = sessionState;
    }
}
