package app.auth2;

/**
 * Session side effects that LoginPresenter applies at once or defers until the config has loaded.
 */
public interface MessageSink {
    void submitPin(String pin, boolean usePinHash, boolean useTouchId);
    void saveCredentials(boolean rememberPhone, String name, String phone);
    void submitPin(String pin, boolean usePinHash);
    void clearSession();
}
