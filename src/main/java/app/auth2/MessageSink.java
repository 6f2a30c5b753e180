/*
 * Receives sign-in and PIN actions that LoginPresenter forwards, either at once or after a reload.
 */
package app.auth2;

public interface MessageSink {
    void submitPin(String pin, boolean usePinHash, boolean useTouchId);
    void signIn(boolean autoLogin, String login, String password);
    void submitPin(String pin, boolean usePinHash);
    void resetPin();
}
