package mvp;

/**
 * Makes a screen's presenter. Factories name the method differently (create, createPresenter,
 * providePresenter, get), so each name hands on to the next and a factory overrides the one it uses;
 * hosts call create().
 */
public interface PresenterFactory<P> {

    default P create() {
        return createPresenter();
    }

    default P createPresenter() {
        return providePresenter();
    }

    default P providePresenter() {
        return get();
    }

    default P get() {
        return null;
    }
}
