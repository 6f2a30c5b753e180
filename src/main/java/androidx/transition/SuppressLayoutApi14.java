/*
 * Suppresses layout on a ViewGroup by installing a shared LayoutTransition that always reports a
 * layout change and has no animators. Lifting suppression removes that transition, clears a hidden
 * suppression flag and restores the transition the group had before. suppressLayout(true) cancels
 * a running transition and stores the group's own transition in a view tag, and
 * suppressLayout(false) reads it back from there. The hidden cancel method and flag field are
 * looked up once by reflection and cached in static fields. When a lookup fails, the handle stays
 * null and later calls skip that step.
 */
package androidx.transition;

import android.animation.LayoutTransition;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class SuppressLayoutApi14 {

    /**
     * Reflective handle for ViewGroup's hidden suppression flag, or null when the lookup failed.
     */
    private static Field sLayoutSuppressedField;
    /**
     * Set after the first lookup attempt, even a failed one, so a missing field is not searched
     * for on every call.
     */
    private static boolean sLayoutSuppressedFieldFetched;
    private static LayoutTransition sEmptyLayoutTransition;
    private static Method sCancelMethod;
    private static boolean sCancelMethodFetched;

    /**
     * Stops a running transition through its hidden cancel method before the empty transition
     * replaces it. Does nothing if the method cannot be found or the call throws.
     */
    private static void cancelLayoutTransition(LayoutTransition layoutTransition) {
        if (!sCancelMethodFetched) {
            try {
                sCancelMethod = LayoutTransition.class.getDeclaredMethod("cancel");
                sCancelMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
               // do nothing
            }
            sCancelMethodFetched = true;
        }

        if (sCancelMethod != null) try {
            sCancelMethod.invoke(layoutTransition);
        } catch (IllegalAccessException | InvocationTargetException ignore) {
            // do nothing
        }
    }

    static void suppressLayout(ViewGroup canvas, boolean enabled) {

        // Created lazily once and shared by every group; the identity check below relies on this
        // being a single instance.
        if (sEmptyLayoutTransition == null) {
            // Transition that always reports a layout change and has no animators
            sEmptyLayoutTransition = new LayoutTransition() {
                @Override public boolean isChangingLayout()  {
                    return true;
                }
            };
            sEmptyLayoutTransition.setAnimator(LayoutTransition.CHANGE_APPEARING, null);
            sEmptyLayoutTransition.setAnimator(LayoutTransition.APPEARING, null);
            sEmptyLayoutTransition.setAnimator(LayoutTransition.DISAPPEARING, null);
            sEmptyLayoutTransition.setAnimator(LayoutTransition.CHANGING, null);
            sEmptyLayoutTransition.setAnimator(LayoutTransition.CHANGE_DISAPPEARING, null);
        }

        if (enabled) {
            LayoutTransition transition = canvas.getLayoutTransition();
            if (transition != null) {
                if (transition.isRunning()) {
                    cancelLayoutTransition(transition);
                }
                // Skips saving when suppression is applied twice in a row; otherwise the second
                // call would overwrite the saved real transition with the empty one, and it could
                // not be restored.
                if (transition != sEmptyLayoutTransition) {
                    canvas.setTag(R.id.transition_layout_save, transition);
                }
            }
            canvas.setLayoutTransition(sEmptyLayoutTransition);
        } else {
            canvas.setLayoutTransition(null);
            if (!sLayoutSuppressedFieldFetched) {
                try {
                    sLayoutSuppressedField = ViewGroup.class.getDeclaredField("mLayoutSuppressed");
                    sLayoutSuppressedField.setAccessible(true);
                } catch (NoSuchFieldException e) {
                   // do nothing
                }
                sLayoutSuppressedFieldFetched = true;
            }
            boolean layoutSuppressed = false;
            // When the framework flag is set, it is cleared here, and requestLayout below
            // schedules the layout pass that was held back.
            if (sLayoutSuppressedField != null) try {
                layoutSuppressed = sLayoutSuppressedField.getBoolean(canvas);
                if (layoutSuppressed) sLayoutSuppressedField.setBoolean(canvas, false);
            } catch (IllegalAccessException ignore) {
                // Do nothing.
            }
            if (layoutSuppressed) {
                canvas.requestLayout();
            }

            // Restores and forgets the saved transition; with no saved tag, the group is left with
            // no transition at all.
            int tagId = R.id.transition_layout_save;
            LayoutTransition savedTransition = (LayoutTransition) canvas.getTag(tagId);
            if (savedTransition != null) {
                canvas.setTag(tagId, null);
                canvas.setLayoutTransition(savedTransition);
            }
        }
    }
}
