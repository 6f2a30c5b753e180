/*
 * Static helper that accepts a ScreenNavigator and does nothing with it.
 */
package app.auth2;

public final class NoOpViewHelper {
    public static void noOp(ScreenNavigator navigator) {}
}
