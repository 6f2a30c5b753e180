/*
 * Actions the sign-in screen can trigger: navigation calls take a ScreenNavigator, while the PIN
 * and sign-in calls take the same arguments as MessageSink.
 */
package app.auth2;

public interface AuthFlowListener {
    void openAbout(ScreenNavigator navigator);

    void openRates(ScreenNavigator navigator);

    void openChat(ScreenNavigator navigator);

    void openPcQrScan(ScreenNavigator navigator);

    void openRecovery(ScreenNavigator navigator);

    void openServiceUrl(ScreenNavigator navigator);

    /**
     * Three-argument PIN submit; the two-argument form below omits the touch id flag.
     */
    @Deprecated
    void submitPin(String pin, boolean usePinHash, boolean useTouchId);

    void signIn(boolean autoLogin, String login, String password);

    void submitPin(String pin, boolean usePinHash);

    void resetPin();

    String getLogin();

    void closePinScreen();

    void openAtmsOffices(ScreenNavigator navigator);

    void resetAndReload();

    void skipPinSetup();
}
