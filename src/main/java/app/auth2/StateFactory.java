package app.auth2;

public final class StateFactory implements l9.a_2 {

    /**
     * Returns a new presenter on every call and caches nothing.
     */
    public static SignInPresenter create() {
        return new SignInPresenter();
    }
}
