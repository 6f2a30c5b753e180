/*
 * Keeps server-sent theme styles in a private SharedPreferences file and serves colors, drawables,
 * dimensions and raw values from it, with resource fallbacks. update writes the styles hash, then
 * every style group in one edit, then reparses colors into an in-memory map. getColor reads only
 * that map, so stored colors take effect after update or reload. Dimensions, values and the hash
 * are read from preferences on each call, and drawables come from a BitmapMemoryCache named after
 * the same file. clearAll empties the color map, the preferences and the drawable cache.
 */
package app.ui2;

import app.account.ValueParser;
import app.util.ThemeUtils;
import androidx.core.content.ContextCompat;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.screen.model.docs.bank.Style;
import com.valritix.mbcphone.screen.model.docs.bank.StyleResponse;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class StyleCache {
    /**
     * One lazily created instance shared by the process.
     */
    private static StyleCache instance;
    private final Map<String, Integer> colorCache = new HashMap<>();
    private final BitmapMemoryCache drawableCache = new BitmapMemoryCache("styles_preferences");

    private StyleCache() {}

    public static StyleCache getInstance() {
        if (instance == null)
            instance = new StyleCache();

        return instance;
    }

    private SharedPreferences getPreferences() {
        return MBSClient.getInstance().getSharedPreferences("styles_preferences", Context.MODE_PRIVATE);
    }

    private Collection<Style> extractStyles(StyleResponse.Styles group) {
        if (group == null)
            return Collections.emptyList();

        return group.styles;
    }

    private void loadColors() {
        SharedPreferences prefs = getPreferences();

        // Only the theme's known color keys are read, and each resource id is turned into its
        // preference key first. Entries are added or overwritten but never removed here, so only
        // clearAll drops a color whose key is gone.
        for (int resId: ThemeUtils.colorKeys) {
            String key = ThemeUtils.resolveString(MBSClient.getInstance(), resId);
            if (key == null)
                continue;

            String colorString = prefs.getString(key, null);
            if (colorString == null)
                continue;

            Integer color = parseColor(colorString);
            if (color != null)
                colorCache.put(key, color);
        }
    }

    private static Integer parseColor(String colorString) {
        try {
            if (TextUtils.isEmpty(colorString))
                return null;

            // Color.parseColor throws IllegalArgumentException for unknown formats, which is
            // caught below; for example "#FF0000" gives 0xFFFF0000.
            return Color.parseColor(colorString);
        } catch(Exception ex) {
            return null;
        }
    }

    private void putStyles(SharedPreferences.Editor editor, Collection<Style> styles) {
        for (Style style : styles) {
            String value = style.value;
            if (value != null) {
                // Image styles arrive as data URIs, and the png or jpeg prefix is stripped so only
                // the base64 payload is stored; for example "data:image/png;base64,ABC" becomes
                // "ABC". Other values are stored unchanged.
                String base64Header = "data:image/png;base64,";
                if (value.startsWith(base64Header))
                {
                    value = value.replaceFirst(base64Header, "");
                } else {
                    base64Header = "data:image/jpeg;base64,";
                    if (value.startsWith(base64Header))
                        value = value.replaceFirst(base64Header, "");
                }
            }

            // A null value removes the key from the file.
            editor.putString(style.key, value);
        }
    }

    private void saveHash(StyleResponse.Hash hash) {
        getPreferences().edit().putString("prefs_key_styles_hash", hash.hashString).apply();
    }

    private void saveStyles(StyleResponse response) {
        // All groups go into one editor and are applied together; a missing group adds nothing.
        SharedPreferences.Editor editor = getPreferences().edit();
        putStyles(editor, extractStyles(response.global));
        putStyles(editor, extractStyles(response.loginPage));
        putStyles(editor, extractStyles(response.aboutPage));
        putStyles(editor, extractStyles(response.atmDepPage));
        putStyles(editor, extractStyles(response.menuPage));
        putStyles(editor, extractStyles(response.docCreateEditPage));
        putStyles(editor, extractStyles(response.corpCardPage));
        putStyles(editor, extractStyles(response.chatPage));
        putStyles(editor, extractStyles(response.filterPage));
        putStyles(editor, extractStyles(response.docViewPage));
        putStyles(editor, extractStyles(response.accountInfo));
        editor.apply();
    }

    public int getColor(String key, Context context, int defaultColorId) {
        Integer color = colorCache.get(key);
        if (color != null)
            return color;

        return ContextCompat.getColor(context, defaultColorId);
    }

    public Drawable getDrawable(
            Context context, String key, int width, int height,
            int defaultDrawableId, boolean tintToIconColor
    ) {
        // A null key skips the cache and goes straight to the resource drawable, and so does a
        // cache miss.
        if (key != null) {
            Drawable drawable = drawableCache.get(key, width, height, tintToIconColor);
            if (drawable != null)
                return drawable;
        }

        return ContextCompat.getDrawable(context, defaultDrawableId);
    }

    public int getDimension(Context context, String key, int defaultDimenResId) {
        String stringValue;
        if (key == null) stringValue = null;
        else stringValue = getPreferences().getString(key, null);

        int defaultDimen = context.getResources().getDimensionPixelSize(defaultDimenResId);
        // The stored string is parsed with the resource dimension as fallback; with no key or
        // nothing stored, the resource pixel size is returned.
        return stringValue != null ? ValueParser.asInt(stringValue, defaultDimen) : defaultDimen;
    }

    public String getStyleValue(String key) {
        return getPreferences().getString(key, null);
    }

    public String getStylesHash() {
        return getPreferences().getString("prefs_key_styles_hash", null);
    }

    public boolean hasValue(String key) {
        if (TextUtils.isEmpty(key))
            return false;

        // True only for a non-empty key whose stored value is also non-empty.
        return !TextUtils.isEmpty(getPreferences().getString(key, null));
    }

    public void reload() {
        loadColors();
    }

    public void clearDrawableCache() {
        drawableCache.clear();
    }

    public void clearAll() {
        colorCache.clear();
        getPreferences().edit().clear().apply();
        drawableCache.clear();
    }

    public void update(StyleResponse styles) {
        if (styles == null)
            return;

        StyleResponse.Hash hash = styles.hash;
        // Without a hash nothing is saved, even if style groups are present.
        if (hash == null)
            return;

        saveHash(hash);
        saveStyles(styles);
        loadColors();
    }
}
