package callbacks;

import com.valritix.mbcphone.widget.binding.BindFlowView;

/**
 * A binding activity (devices, push) as its fragment and the bind steps see it: the presenter that
 * runs the flow.
 */
public interface AuthActivityCallbacks {

    BindFlowView getPresenter();

    default BindFlowView getBindView() {
        return getPresenter();
    }
}
