/*
 * Looks up drawables by record id in two tiers: an in-memory LRU bounded by a share of the VM
 * heap, then a SharedPreferences file named by cacheKey that stores each image as a data-URI
 * string. A memory miss decodes and scales the stored string and puts the result into memory for
 * later calls. clear empties only the memory tier, leaving the stored strings in place.
 */
package app.ui2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.collection.LruCache;

import app.util.BitmapUtils;

import com.valritix.mbcphone.application.MBSClient;

public class BitmapMemoryCache {
    private LruCache<String, BitmapDrawable> memoryCache;
    private final String cacheKey;

    public BitmapMemoryCache(String cacheKey) {
        this(cacheKey, 1.0f / 8.0f);
    }

    public BitmapMemoryCache(String cacheKey, float percentageOfTotalMemory) {
        // Both bounds are inclusive; the one-argument constructor uses 0.125.
        if (percentageOfTotalMemory < 0.01f || percentageOfTotalMemory > 0.8f) {
            throw new IllegalArgumentException("percentageOfTotalMemory - percent must be between 0.01 and 0.8 (inclusive)");
        }

        long availableMemory = Runtime.getRuntime().maxMemory();
        // Capacity and entry sizes are both in KB. Example: a 268435456-byte heap at 0.125 gives
        // 32768 KB.
        int availableMemoryInKb = Math.round(percentageOfTotalMemory * availableMemory / 1024f);
        this.cacheKey = cacheKey;
        memoryCache = new LruCache<String, BitmapDrawable>(availableMemoryInKb) {
            @Override
            protected int sizeOf(String key, BitmapDrawable drawable) {
                int sizeInKb = BitmapMemoryCache.sizeOf(drawable) / 1024;
                // Sizes round down to whole KB; a bitmap under 1024 bytes counts as 1, so every
                // entry uses some capacity.
                return sizeInKb != 0 ? sizeInKb : 1;
            }
        };
    }

    private static int sizeOf(BitmapDrawable drawable) {
        return drawable.getBitmap().getByteCount();
    }

    private SharedPreferences getPreferences() {
        return MBSClient.getInstance().getSharedPreferences(cacheKey, Context.MODE_PRIVATE);
    }

    private BitmapDrawable loadFromPreferences(String bankRecordId, int width, int height, boolean useFitCenterScaling) {
        // Absent keys give null, which get passes back as a miss.
        String cachedDrawable = getPreferences().getString(bankRecordId, null);

        if (cachedDrawable == null) {
            return null;
        }

        return BitmapUtils.drawableFromDataUriScaled(cachedDrawable, width, height, useFitCenterScaling);
    }

    public Drawable get(String bankRecordId, int width, int height, boolean fitCenter) {

        BitmapDrawable cached = memoryCache.get(bankRecordId);

        if (cached != null) {
            return cached;
        }

        BitmapDrawable preferenceCached = loadFromPreferences(bankRecordId, width, height, fitCenter);

        if (preferenceCached == null) {
            return null;
        }

        // Later calls with other width, height or fit settings get this same scaled drawable while
        // it stays cached.
        memoryCache.put(bankRecordId, preferenceCached);

        return preferenceCached;
    }

    public void clear() {
        //обнуляем все из кэша
        memoryCache.evictAll();
    }
}
