package app.elbetor;

/**
 * A PayControl confirmation presenter: the worker results reach it as screen callbacks through the
 * view's PresenterObjectTag.
 */
public interface BasePresenter extends ScreenCallbacks {
}
