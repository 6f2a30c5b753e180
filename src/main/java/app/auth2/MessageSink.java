package app.auth2;

/**
 * Session side effects that LoginPresenter applies at once or defers until the config has loaded.
 */
public interface MessageSink {
    void applyPreference(String name, boolean enabled, boolean flag);
    void saveCredentials(boolean rememberPhone, String name, String phone);
    void storeToken(String token, boolean isRegistered);
    void clearSession();
}
