package app.form.schema;

import java.util.Map;

/**
 * Push channel settings, each keyed by a channel name ("UsualPush", "PCPush", "ChatPush").
 */
public interface PushSettingsSource {
    Map<String, PushSettings> getEnabledPushSettings();
    Map<String, PushSettings> getPushSettingsToBind();
}
