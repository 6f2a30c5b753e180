/*
 * Calls ViewGroup's hidden suppressLayout(boolean) through reflection, looking the method up once
 * and caching it in static fields. If the method is missing or the call throws, suppressLayout
 * silently does nothing.
 */
package androidx.transition;

import android.view.ViewGroup;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class ViewGroupUtilsApi18 {
    private static Method sSuppressLayoutMethod;
    private static boolean sSuppressLayoutMethodFetched;

    private static void fetchSuppressLayoutMethod() {
        if (!sSuppressLayoutMethodFetched) {
            try {
                sSuppressLayoutMethod = ViewGroup.class.getDeclaredMethod(
                        "suppressLayout", Boolean.TYPE);
                sSuppressLayoutMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
                // do nothing
            }
            // Marked even after a failed lookup, so a missing method is not looked up again on
            // later calls.
            sSuppressLayoutMethodFetched = true;
        }
    }

    static void suppressLayout(ViewGroup group, boolean suppress) {
        fetchSuppressLayoutMethod();
        if (sSuppressLayoutMethod != null) try {
            sSuppressLayoutMethod.invoke(group, suppress);
        } catch (IllegalAccessException | InvocationTargetException e) {
        }
    }

}
