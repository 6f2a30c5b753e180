package androidx.transition;

import android.animation.LayoutTransition;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class y_2 {

    private static Field b;
    private static boolean c;
    private static LayoutTransition a;
    private static Method d;
    private static boolean e;

    /**
     * Looks up the hidden LayoutTransition.cancel method at most once; if it cannot be found,
     * later calls skip the cancel silently.
     */
    private static void a(LayoutTransition layoutTransition) {
        if (!e) {
            try {
                d = LayoutTransition.class.getDeclaredMethod("cancel");
                d.setAccessible(true);
            } catch (NoSuchMethodException e) {
               // do nothing
            }
            // Set even when the lookup failed, so a missing method is never searched for again.
            e = true;
        }

        if (d != null) try {
            d.invoke(layoutTransition);
        } catch (IllegalAccessException | InvocationTargetException ignore) {
            // do nothing
        }
    }

    static void b(ViewGroup canvas, boolean enabled) {

        // Built once and shared by every ViewGroup passed in. It reports a layout change at all
        // times and has no animators.
        if (a == null) {
            // Transition that always reports a layout change and has no animators
            a = new LayoutTransition() {
                @Override public boolean isChangingLayout()  {
                    return true;
                }
            };
            a.setAnimator(LayoutTransition.CHANGE_APPEARING, null);
            a.setAnimator(LayoutTransition.APPEARING, null);
            a.setAnimator(LayoutTransition.DISAPPEARING, null);
            a.setAnimator(LayoutTransition.CHANGING, null);
            a.setAnimator(LayoutTransition.CHANGE_DISAPPEARING, null);
        }

        if (enabled) {
            LayoutTransition transition = canvas.getLayoutTransition();
            if (transition != null) {
                // A transition that is still running is cancelled before it is swapped out.
                if (transition.isRunning()) {
                    a(transition);
                }
                // Never save the shared placeholder itself, or disabling would restore it instead
                // of the group's own transition.
                if (transition != a) {
                    canvas.setTag(R.id.transition_layout_save, transition);
                }
            }
            canvas.setLayoutTransition(a);
        } else {
            canvas.setLayoutTransition(null);
            if (!c) {
                try {
                    b = ViewGroup.class.getDeclaredField("mLayoutSuppressed");
                    b.setAccessible(true);
                } catch (NoSuchFieldException e) {
                   // do nothing
                }
                c = true;
            }
            boolean layoutSuppressed = false;
            // If the hidden suppression flag was set, it is cleared and a layout is requested so a
            // pending layout still runs.
            if (b != null) try {
                layoutSuppressed = b.getBoolean(canvas);
                if (layoutSuppressed) b.setBoolean(canvas, false);
            } catch (IllegalAccessException ignore) {
                // Do nothing.
            }
            if (layoutSuppressed) {
                canvas.requestLayout();
            }

            int tagId = R.id.transition_layout_save;
            LayoutTransition savedTransition = (LayoutTransition) canvas.getTag(tagId);
            // The tag is cleared before restoring, so a second disable call restores nothing.
            if (savedTransition != null) {
                canvas.setTag(tagId, null);
                canvas.setLayoutTransition(savedTransition);
            }
        }
    }
}
