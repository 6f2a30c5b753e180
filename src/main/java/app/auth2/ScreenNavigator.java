package app.auth2;

/**
 * Screen moves made by LoginPresenter, either at once or after a config reload.
 */
public interface ScreenNavigator {
    void openPinEntry();

    void openStart();

    void openServiceUrl(String url);

    void openHome();

    void refresh();

    void reset();

    void openSettings();
}
