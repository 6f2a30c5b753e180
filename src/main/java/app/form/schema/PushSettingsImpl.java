package app.form.schema;

/**
 * Firebase settings of one push channel: sender id, project (database) id, application id and
 * API key. Enabled when a sender id is set, since without one no token can be had.
 */
public class PushSettingsImpl implements PushSettings {
    private final String senderId;
    private final String databaseUrl;
    private final String appId;
    private final String apiKey;

    public PushSettingsImpl(String senderId, String databaseUrl, String appId, String apiKey) {
        this.senderId = senderId;
        this.databaseUrl = databaseUrl;
        this.appId = appId;
        this.apiKey = apiKey;
    }

    @Override
    public boolean isEnabled() {
        return senderId != null && !senderId.isEmpty();
    }

    public String getSenderId() {
        return senderId;
    }

    public String getDatabaseUrl() {
        return databaseUrl;
    }

    public String getAppId() {
        return appId;
    }

    public String getApiKey() {
        return apiKey;
    }
}
