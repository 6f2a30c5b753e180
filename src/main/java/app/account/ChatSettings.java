/*
 * Reads chat options from the "Chat" section of the functionality settings on every call, with
 * nothing cached. Unauthorized mode counts only when the chat type is "WebIM" and the mode setting
 * is exactly "1".
 */
package app.account;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.FunctionalitySettings;

public class ChatSettings {

    private static FunctionalitySettings getSettings() {
        return MBSClient.getInstance().getAppServices().getFunctionalitySettings();
    }

    public static boolean isWebImChat() {
        return "WebIM".equals(getSettings().getSetting("Chat", FunctionalitySettings.SettingKey.CHAT_TYPE.toString()));
    }

    public static boolean isUnauthorizedChatMode() {
        String setting = getSettings().getSetting("Chat", FunctionalitySettings.SettingKey.CHAT_UNAUTHORIZED_MODE.toString());
        return ChatSettings.isWebImChat() && "1".equals(setting);
    }
}
