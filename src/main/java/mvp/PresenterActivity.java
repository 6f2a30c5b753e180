/*
 * The presenter is created from the subclass's factory in every onCreate. It is attached with the
 * activity as its view in onStart, detached in onStop and released in onDestroy. Presenter calls
 * come after super when the activity starts and before super when it stops or is destroyed.
 */
package mvp;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * An activity with a presenter: made from the subclass's factory in onCreate and handed to
 * setPresenter; the activity is its view while started.
 */
public abstract class PresenterActivity<P extends Presenter, V> extends AppCompatActivity {

    private P presenter;

    protected abstract PresenterFactory<P> createPresenterFactory();

    /**
     * An empty hook that subclasses override to keep a typed reference.
     */
    protected void setPresenter(P presenter) {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the factory returns null, every later lifecycle call is skipped.
        presenter = createPresenterFactory().create();
        if (presenter != null) {
            presenter.onCreate();
            setPresenter(presenter);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onStart() {
        super.onStart();
        if (presenter != null) {
            // The cast is unchecked: nothing here checks that the activity really implements V.
            presenter.attach((V) this);
            presenter.onStart();
        }
    }

    @Override
    protected void onStop() {
        if (presenter != null) {
            presenter.onStop();
            presenter.detach();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.release();
        }
        super.onDestroy();
    }
}
