package mvp;

/**
 * A screen's presenter. The host (PresenterFragment, PresenterActivity) hands it the view and tells it
 * of the view's lifecycle. Presenters name these steps differently (attach, attachView, bindView,
 * setView; detach, detachView, unbindView), so each name hands on to the next and a presenter
 * overrides the one it uses.
 */
public interface Presenter<V> {

    default void onCreate() {
    }

    default void attach(V view) {
        attachView(view);
    }

    default void attachView(V view) {
        bindView(view);
    }

    default void bindView(V view) {
        setView(view);
    }

    default void setView(V view) {
    }

    default void onStart() {
    }

    default void onPause() {
    }

    default void onStop() {
        stopAnimation();
    }

    default void stopAnimation() {
    }

    default void detach() {
        detachView();
    }

    default void detachView() {
        unbindView();
    }

    default void unbindView() {
    }

    default void release() {
    }

    default void onDestroy() {
    }
}
