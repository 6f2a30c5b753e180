/*
 * Ties a presenter's life to the fragment's. onViewCreated finds a factory, builds the presenter
 * once, passes it to every subclass hook and attaches the fragment as its view. onStart and onStop
 * are forwarded, onDestroyView detaches, and onDestroy releases the presenter and drops it.
 * Because the presenter outlives the view, a view recreated after onDestroyView reuses the same
 * presenter and is only attached again. If no factory or presenter comes back, the fragment runs
 * without one and each lifecycle forward is skipped.
 */
package mvp;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * A fragment with a presenter. Once the view is made, the presenter comes from the subclass's factory
 * (createPresenterFactory / createPresenterProvider / createPresenter / getPresenterFactory), is
 * handed to the subclass (attachPresenter / injectPresenter / onPresenterReady / setPresenter /
 * bindPresenter) and gets the fragment as its view; the view's lifecycle follows.
 */
public abstract class PresenterFragment<P extends Presenter, V> extends Fragment {

    /**
     * Set in onViewCreated and cleared in onDestroy; null means no presenter, so each lifecycle
     * method checks it first.
     */
    private P presenter;

    protected PresenterFactory<P> createPresenterFactory() {
        return null;
    }

    protected PresenterFactory<P> createPresenterProvider() {
        return null;
    }

    protected PresenterFactory<P> createPresenter() {
        return null;
    }

    protected PresenterFactory<P> getPresenterFactory() {
        return null;
    }

    protected void attachPresenter(P presenter) {
    }

    protected void injectPresenter(P presenter) {
    }

    protected void onPresenterReady(P presenter) {
    }

    protected void setPresenter(P presenter) {
    }

    protected void bindPresenter(P presenter) {
    }

    protected P getPresenter() {
        return presenter;
    }

    /**
     * Takes the first non-null of the four factory hooks in this fixed order, so
     * createPresenterFactory wins when a subclass overrides several.
     */
    private PresenterFactory<P> findFactory() {
        PresenterFactory<P> factory = createPresenterFactory();
        if (factory == null) {
            factory = createPresenterProvider();
        }
        if (factory == null) {
            factory = createPresenter();
        }
        if (factory == null) {
            factory = getPresenterFactory();
        }
        return factory;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the first view creation builds the presenter; later creations go straight to
        // attach.
        if (presenter == null) {
            PresenterFactory<P> factory = findFactory();
            presenter = factory != null ? factory.create() : null;
            if (presenter == null) {
                // Returning here skips attach, so with no presenter nothing is attached and the
                // later lifecycle methods do nothing.
                return;
            }
            presenter.onCreate();
            attachPresenter(presenter);
            injectPresenter(presenter);
            onPresenterReady(presenter);
            setPresenter(presenter);
            bindPresenter(presenter);
        }
        presenter.attach((V) this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.onStart();
        }
    }

    @Override
    public void onStop() {
        // The presenter stops before the fragment's own onStop, the reverse of onStart, which
        // forwards after super.
        if (presenter != null) {
            presenter.onStop();
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.detach();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        super.onDestroy();
    }
}
