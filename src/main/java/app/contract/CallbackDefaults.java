package app.contract;

/**
 * The default answer of a Callback that keeps no list of its own: the item is not found.
 */
public final class CallbackDefaults {

    private CallbackDefaults() {
    }

    public static int indexOf(Object callback, Object item) {
        return -1;
    }
}
