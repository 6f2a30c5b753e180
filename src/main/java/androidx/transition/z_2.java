package androidx.transition;

import android.view.ViewGroup;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class z_2 {
    private static Method a;
    private static boolean b;

    /**
     * Resolves suppressLayout(boolean) once. The flag stays set after a failed lookup, so the
     * lookup is not retried.
     */
    private static void a() {
        if (!b) {
            try {
                a = ViewGroup.class.getDeclaredMethod(
                        "suppressLayout", Boolean.TYPE);
                a.setAccessible(true);
            } catch (NoSuchMethodException e) {
                // do nothing
            }
            b = true;
        }
    }

    /**
     * Does nothing when the method is unavailable; failures during invocation are ignored.
     */
    static void b(ViewGroup group, boolean suppress) {
        a();
        if (a != null) try {
            a.invoke(group, suppress);
        } catch (IllegalAccessException | InvocationTargetException e) {
        }
    }

}
