package callbacks;

import com.valritix.mbcphone.widget.binding.BindView2;

/**
 * A binding activity (devices, push) as its fragment and the bind steps see it: the presenter that
 * runs the flow.
 */
public interface AuthActivityCallbacks {

    BindView2 getPresenter();

    default BindView2 getBindView() {
        return getPresenter();
    }
}
