package app.state;

/**
 * Contract for showing a message; implementations also report readiness and a duration.
 */
public interface Notifier {
    void display(String message);
    boolean isReady();
    long getDuration();
}
