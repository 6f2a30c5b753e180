/*
 * Keeps the server and functionality settings of the current user session after the first read, so
 * later calls skip the session. Each getter reads from the session only while its field is null.
 * If the session returns null, an empty settings object is cached instead; if the read throws, the
 * field stays null, null is returned and the next call tries again. The setters replace the cached
 * value, and passing null forces a fresh read.
 */
package app.ui2;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.FunctionalitySettings;
import com.valritix.mbcphone.structures.ServerSettings;

// кэширует подгруженные настройки
public class SettingsCache {
    private ServerSettings serverSettings;
    private FunctionalitySettings functionalitySettings;
    private MBSClient client;

    public SettingsCache(MBSClient client) {
        this.client = client;
    }

    public FunctionalitySettings getFunctionalitySettings() {
        if (functionalitySettings == null) {
            try {
                functionalitySettings = client.getUserSession().getFunctionalitySettings();
                if (functionalitySettings == null) functionalitySettings = new FunctionalitySettings();
            } catch (Exception e) {
            }
        }
        return functionalitySettings;
    }

    public ServerSettings getServerSettings() {
        if (serverSettings == null) {
            try {
                serverSettings = client.getUserSession().getServerSettings();
                if (serverSettings == null) serverSettings = new ServerSettings();
            } catch (Exception e) {
            }
        }
        return serverSettings;
    }

    public void setFunctionalitySettings(FunctionalitySettings functionalitySettings) {
        this.functionalitySettings = functionalitySettings;
    }

    public void setServerSettings(ServerSettings serverSettings) {
        this.serverSettings = serverSettings;
    }

    /** The functionality settings, as the screens ask for them. */
    public FunctionalitySettings getSettings() {
        return getFunctionalitySettings();
    }
}
