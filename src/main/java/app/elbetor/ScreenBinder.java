/*
 * Offers a static attach method that takes an ActionHandler and does nothing.
 */
package app.elbetor;

public final class ScreenBinder {
    public static void attach(ActionHandler callbacks) {
    }
}
