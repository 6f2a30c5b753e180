/*
 * Screens reachable from login; LoginPresenter opens most only after bank data loads, except the
 * PC QR scan.
 */
package app.auth2;

public interface ScreenNavigator {
    void openRecovery();

    void openAtmsOffices();

    void openServiceUrl(String url);

    void openChat();

    void openRates();

    void openPcQrScan();

    void openAbout();
}
