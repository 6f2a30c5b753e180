/*
 * Changes private styling fields of Android text widgets through reflection: an EditText's cursor
 * drawable, and a TextInputLayout's hint and focused colors. A generic method invoker is included.
 * Each reflective step sits in a try block whose catch discards the exception, so where a field or
 * method does not exist the call has no effect.
 */
package app.util;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import androidx.core.content.ContextCompat;

public class ViewTints {
    /**
     * Looks up a public method by name and by the runtime classes of args, then calls it. A null
     * argument throws inside the try, and the call is dropped.
     */
    public static void invokeMethod(Object view, String name, Object ... args) {
        try {
            Method m;
            if (args.length > 0) {
                Class<?>[] params = new Class<?>[args.length];
                for (int i = 0; i < args.length; i += 1) {
                    params[i] = args[i].getClass();
                }
                m = view.getClass().getMethod(name, params);
            } else {
                m = view.getClass().getMethod(name);
            }
            m.invoke(view, args);
        } catch (Exception e) {
        }
    }

    /**
     * Reads the cursor drawable resource id and the Editor object from TextView's private fields
     * and loads that drawable. It tints the drawable with SRC_IN and stores it as both entries of
     * the editor's two-element cursor drawable array.
     */
    public static void setCursorTint(EditText editText, int color) {
        try {
            Field cursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            cursorDrawableRes.setAccessible(true);
            int mCursorDrawableRes = cursorDrawableRes.getInt(editText);

            Field editorField = TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            Object editor = editorField.get(editText);

            // No custom cursor drawable to tint.
            if (mCursorDrawableRes == 0) {
                return ;
            }
            Drawable drawable = ContextCompat.getDrawable(editText.getContext(), mCursorDrawableRes);
            if (drawable == null) {
                return;
            }
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            Drawable[] drawables = new Drawable[2];
            drawables[0] = drawable;
            drawables[1] = drawable;
            Field field = editor.getClass().getDeclaredField("mCursorDrawable");
            field.setAccessible(true);
            field.set(editor, drawables);
        } catch (Exception ignored) {
        }
    }

    public static void setHintColor(TextInputLayout layout, int color) {
        applyColorState(layout, "defaultHintTextColor", color);
    }

    public static void setFocusedColor(TextInputLayout layout, int color) {
        applyColorState(layout, "focusedTextColor", color);
    }

    /**
     * Replaces the named field with a ColorStateList holding one empty state set, which matches
     * every state, so the color applies whatever the focus or enabled state.
     */
    private static void applyColorState(TextInputLayout layout, String fieldName, int color) {
        try {
            Field field = TextInputLayout.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            int[][] states = new int[1][0];
            int[] colors = new int[1];
            colors[0] = color;
            field.set(layout, new ColorStateList(states, colors));
        } catch (Exception ignored) {
        }
    }
}
