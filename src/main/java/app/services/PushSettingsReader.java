/*
 * Reads push settings for three channels (Chat, ElbeTor, CommonPush) from the client's
 * functionality settings and turns them into PushSettings through
 * PushServiceHelper.createPushSettings. The provider is fixed to GMS, so only FCM keys are read
 * and the HMS branches are never taken. A channel gives null when the functionality settings are
 * not loaded or any required FCM field is missing.
 */
package app.services;

import app.form.schema.PushSettings;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.FunctionalitySettings;

public class PushSettingsReader {

    private enum PushProvider { GMS, HMS }

    /**
     * values()[0] is GMS because of the declaration order; the field is final, so it never changes
     * for an instance.
     */
    private final PushProvider pushProvider = PushProvider.values()[0];
    private final MBSClient client;

    public PushSettingsReader(MBSClient client) {
        super();
        this.client = client;
    }

    private PushSettings buildPushSettings(String prefix, FunctionalitySettings functionalitySettings) {
        // The sender id key depends on the prefix: ElbeTor reads its own PC_ key, and every
        // other prefix reads the shared one.
        String senderId = functionalitySettings.getSetting(prefix, getSenderId(prefix));

        // These stay null for any provider other than GMS, and createPushSettings then returns
        // null.
        String projectId = null;
        String applicationId = null;
        String apiKey = null;
        if (pushProvider == PushProvider.GMS) {
            projectId = functionalitySettings.getSetting(prefix, FunctionalitySettings.SettingKey.FCM_PROJECT_ID.toString());
            applicationId = functionalitySettings.getSetting(prefix, FunctionalitySettings.SettingKey.FCM_APPLICATION_ID.toString());
            apiKey = functionalitySettings.getSetting(prefix, FunctionalitySettings.SettingKey.FCM_API_KEY.toString());
        }
        return PushServiceHelper.createPushSettings(senderId, projectId, applicationId, apiKey);
    }

    /**
     * For example, "ElbeTor" with GMS reads PC_FCM_SENDER_ID, while "Chat" reads FCM_SENDER_ID.
     */
    private String getSenderId(String prefix) {
        if ("ElbeTor".equals(prefix)) {
            return (pushProvider == PushProvider.GMS ? FunctionalitySettings.SettingKey.PC_FCM_SENDER_ID : FunctionalitySettings.SettingKey.PC_HCM_SENDER_ID).toString();
        }
        return (pushProvider == PushProvider.GMS ? FunctionalitySettings.SettingKey.FCM_SENDER_ID : FunctionalitySettings.SettingKey.HCM_SENDER_ID).toString();
    }

    public PushSettings getChatSettings() {
        // The settings are fetched again on each call, so values updated on the client are picked
        // up without a new reader.
        FunctionalitySettings functionalitySettings = client.getAppServices().getFunctionalitySettings();
        if (functionalitySettings != null) {
            return buildPushSettings("Chat", functionalitySettings);
        }
        return null;
    }

    public PushSettings getElbeTorSettings() {
        FunctionalitySettings functionalitySettings = client.getAppServices().getFunctionalitySettings();
        if (functionalitySettings != null) {
            return buildPushSettings("ElbeTor", functionalitySettings);
        }
        return null;
    }

    public PushSettings getCommonPushSettings() {
        FunctionalitySettings functionalitySettings = client.getAppServices().getFunctionalitySettings();
        if (functionalitySettings != null) {
            return buildPushSettings("CommonPush", functionalitySettings);
        }
        return null;
    }

}
