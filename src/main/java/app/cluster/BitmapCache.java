/*
 * Keeps two separate key-to-bitmap maps, one for normal icons and one for selected icons. The put
 * methods fill them and the getters read them back, and a key that was never put yields null.
 */
package app.cluster;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class BitmapCache {

    private final Map<String, Bitmap> defaultIcons, selectedIcons;

    public BitmapCache(){
        defaultIcons = new HashMap<>();
        selectedIcons = new HashMap<>();
    }

    public void putDefaultIcon(String key, Bitmap bitmap){
        defaultIcons.put(key, bitmap);
    }

    public void putSelectedIcon(String key, Bitmap bitmap){
        selectedIcons.put(key, bitmap);
    }

    public Bitmap getDefaultIcon(String key){
        return defaultIcons.get(key);
    }

    public Bitmap getSelectedIcon(String key){
        return selectedIcons.get(key);
    }

}
