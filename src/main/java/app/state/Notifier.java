package app.state;

/**
 * Contract for entering a pushed auth code; implementations also report readiness and their start time.
 */
public interface Notifier {
    void enterAuthCode(String code);
    boolean isReady();
    long getStartTime();
}
