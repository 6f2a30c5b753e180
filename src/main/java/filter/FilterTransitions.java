package filter;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

/**
 * Runs a filter panel's transition over the whole screen of the fragment that holds it, so the
 * list below the panel moves with it.
 */
public final class FilterTransitions {

    private FilterTransitions() {
    }

    public static void beginTransition(Fragment fragment, Transition transition) {
        View root = fragment.getView();
        if (root instanceof ViewGroup) {
            TransitionManager.beginDelayedTransition((ViewGroup) root, transition);
        }
    }
}
