package animation;

import androidx.transition.ChangeBounds;
import androidx.transition.Fade;
import androidx.transition.TransitionSet;

/**
 * How a filter panel opens and closes: the controls fade while the views around them move to their
 * new bounds.
 */
public class FilterTransition extends TransitionSet {

    public FilterTransition() {
        setOrdering(ORDERING_TOGETHER);
        addTransition(new Fade()).addTransition(new ChangeBounds());
    }
}
