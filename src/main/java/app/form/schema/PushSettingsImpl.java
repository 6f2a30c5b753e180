package app.form.schema;

/**
 * Push channel settings read from the server: the values a push service instance is set up with.
 * Only complete settings are created (see PushServiceHelper.createPushSettings), so they are enabled.
 */
public class PushSettingsImpl implements PushSettings {
    private final String senderId;
    private final String projectId;
    private final String appId;
    private final String apiKey;

    public PushSettingsImpl(String senderId, String projectId, String appId, String apiKey) {
        this.senderId = senderId;
        this.projectId = projectId;
        this.appId = appId;
        this.apiKey = apiKey;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getDatabaseUrl() {
        return projectId;
    }

    public String getAppId() {
        return appId;
    }

    public String getApiKey() {
        return apiKey;
    }
}
