package app.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.valritix.mbcphone.BuildConfig;
import com.valritix.mbcphone.screen.model.common.SuffixResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Where the app talks to: the server address chosen on the sign-in screen (preference
 * "CurrentHost", BuildConfig.BANK_URL while none is chosen), the list of servers ("HostsList"),
 * what the server's config.xml said (bank path and SID header name) and the device id. Kept in
 * the app's default preferences.
 */
public class CookieStore {

    public static final String CURRENT_HOST = "CurrentHost";
    public static final String HOSTS_LIST = "HostsList";

    private final SharedPreferences preferences;

    public CookieStore(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getServerUrl() {
        String server = getSelectedServer();
        return TextUtils.isEmpty(server) ? BuildConfig.BANK_URL : server;
    }

    public String getSelectedServer() {
        return preferences.getString(CURRENT_HOST, null);
    }

    public void setSelectedServer(String server) {
        preferences.edit().putString(CURRENT_HOST, server).apply();
    }

    /** The servers to choose from; BuildConfig.BANK_URL alone until a list is saved. */
    public List<String> getServers() {
        String list = preferences.getString(HOSTS_LIST, null);
        if (list == null) {
            return new ArrayList<>(Arrays.asList(BuildConfig.BANK_URL));
        }
        return list.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(list.split("\n")));
    }

    public void setServers(List<String> servers) {
        preferences.edit().putString(HOSTS_LIST, TextUtils.join("\n", servers)).apply();
    }

    /** Keeps what config.xml said; null forgets it, as when another server is chosen. */
    public void setServerInfo(SuffixResponse info) {
        setBankUrl(info != null ? info.bankUrl : null);
        setSidHeader(info != null && info.httpHeaders != null ? info.httpHeaders.info.name : null);
    }

    public String getBankUrl() {
        return preferences.getString("BankUrl", "");
    }

    public void setBankUrl(String bankUrl) {
        preferences.edit().putString("BankUrl", bankUrl).apply();
    }

    public String getSidHeader() {
        return preferences.getString("SidHeader", null);
    }

    public String getSidHeaderName() {
        return getSidHeader();
    }

    public void setSidHeader(String name) {
        preferences.edit().putString("SidHeader", name).apply();
    }

    public String getDeviceId() {
        return preferences.getString("DeviceId", null);
    }

    public void setDeviceId(String deviceId) {
        preferences.edit().putString("DeviceId", deviceId).apply();
    }
}
