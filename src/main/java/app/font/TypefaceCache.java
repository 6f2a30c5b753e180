/*
 * Builds Typeface objects from font resource families, downloadable-font results and raw streams,
 * and remembers which resource family produced each typeface. Both family paths pick one entry
 * through selectBest, which scores entries against the weight and italic bits of the requested
 * style. Stream and resource data are copied to a temporary file because Typeface.createFromFile
 * takes a path, and the file is deleted after creation succeeds or fails. The family cache is
 * keyed by the typeface's native handle, read by reflection, so getCachedFont only finds typefaces
 * built by createFromResources whose handle could be read.
 */
package app.font;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.CancellationSignal;

import java.util.concurrent.ConcurrentHashMap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

import androidx.core.content.res.FontResourcesParserCompat;
import androidx.core.graphics.TypefaceCompat;
import androidx.core.graphics.TypefaceCompatUtil;
import androidx.core.provider.FontsContractCompat;

class TypefaceCache {

    /**
     * Maps a typeface's native handle to the resource family it was built from; a
     * ConcurrentHashMap lets creations and lookups on different threads share it without extra
     * locking.
     */
    private ConcurrentHashMap<Long, FontResourcesParserCompat.FontFamilyFilesResourceEntry> cache = new ConcurrentHashMap<>();

    /**
     * Adapts the two font entry types to selectBest, which needs only a weight and an italic flag
     * from each entry.
     */
    private interface FontScorer<T> {
        int getWeight(T item);

        boolean isItalic(T item);
    }

    private void cacheTypeface(Typeface typeface, FontResourcesParserCompat.FontFamilyFilesResourceEntry font) {
        long nativeInstance = getNativeInstance(typeface);
        // A zero handle comes from a null typeface or a failed reflective read, and getCachedFont
        // never looks up 0, so such typefaces are not stored.
        if (nativeInstance != 0) {
            cache.put(nativeInstance, font);
        }
    }

    private FontResourcesParserCompat.FontFileResourceEntry findBestFont(FontResourcesParserCompat.FontFamilyFilesResourceEntry family, int style) {
        return selectBest(family.getEntries(), style, new FontScorer<FontResourcesParserCompat.FontFileResourceEntry>() {
            @Override
            public int getWeight(FontResourcesParserCompat.FontFileResourceEntry font) {
                return font.getWeight();
            }

            @Override
            public boolean isItalic(FontResourcesParserCompat.FontFileResourceEntry font) {
                return font.isItalic();
            }
        });
    }

    // Picks the entry closest to the requested weight; a matching italic flag breaks ties.
    private static <T> T selectBest(T[] fonts, int style, FontScorer<T> scorer) {
        // Bit 1 of style asks for weight 700 and bit 2 for italic; otherwise the target is weight
        // 400 upright, so style 3 asks for 700 italic.
        int targetWeight = (style & 1) == 0 ? 400 : 700;
        boolean isItalic = (style & 2) != 0;
        T best = null;
        int bestScore = Integer.MAX_VALUE;
        for (T font : fonts) {
            int weightDiff = Math.abs(scorer.getWeight(font) - targetWeight);
            // Weight distance is doubled, so even a 1-unit weight difference (score 2) outranks an
            // italic mismatch (score 1); for style 1 over {400 upright, 700 italic} the scores are
            // 600 and 1, so 700 italic wins.
            int score = weightDiff * 2 + (scorer.isItalic(font) == isItalic ? 0 : 1);
            // The strict comparison keeps the first of equally scored entries, and an empty array
            // leaves best null.
            if (best == null || bestScore > score) {
                best = font;
                bestScore = score;
            }
        }
        return best;
    }

    // Reads the hidden native handle of the typeface; 0 when it is not available.
    private static long getNativeInstance(Typeface typeface) {
        long nativeInstance = 0;
        if (typeface == null) {
            return nativeInstance;
        }
        try {
            // The field is not public API, so it is looked up reflectively; a missing field or
            // refused access leaves the result at 0.
            Field nativeInstanceField = Typeface.class.getDeclaredField("native_instance");
            nativeInstanceField.setAccessible(true);
            nativeInstance = ((Number) nativeInstanceField.get(typeface)).longValue();
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e2) {
        }
        return nativeInstance;
    }

    public Typeface createFromResources(Context context, FontResourcesParserCompat.FontFamilyFilesResourceEntry family, Resources resources, int style) {
        FontResourcesParserCompat.FontFileResourceEntry best = findBestFont(family, style);
        // A family without entries yields no best font and therefore no typeface.
        if (best == null) {
            return null;
        }
        Typeface typeFace = TypefaceCompat.createFromResourcesFontFile(context, resources, best.getResourceId(), best.getFileName(), style);
        // Records the family against the new typeface so getCachedFont can map it back; a null
        // typeface reads as handle 0 and is skipped.
        cacheTypeface(typeFace, family);
        return typeFace;
    }

    public Typeface createFromProvider(Context context, CancellationSignal cancellationSignal, FontsContractCompat.FontInfo[] fonts, int style) {
        // findBestRequest returns null for an empty array, and getUri would then fail, so that
        // case returns null first.
        if (fonts.length < 1) {
            return null;
        }
        InputStream ais = null;
        try {
            ais = context.getContentResolver().openInputStream(findBestRequest(fonts, style).getUri());
            // An IOException from opening the provider stream yields null instead of a typeface.
            return createFromStream(context, ais);
        } catch (IOException e) {
            return null;
        } finally {
            // The stream is closed whether creation succeeded or failed.
            TypefaceCompatUtil.closeQuietly(ais);
        }
    }

    protected Typeface createFromStream(Context context, InputStream is) {
        Typeface typeface;
        // Without a temp file there is nowhere to copy the data, so nothing can be created.
        File tempFile = TypefaceCompatUtil.getTempFile(context);
        if (tempFile == null) {
            return null;
        }
        try {
            // A failed copy and a RuntimeException from createFromFile both give null.
            if (TypefaceCompatUtil.copyToFile(tempFile, is)) {
                return Typeface.createFromFile(tempFile.getPath());
            }
            typeface = null;
            return typeface;
        } catch (RuntimeException e) {
            typeface = null;
            return typeface;
        } finally {
            // The temp file is deleted on every path once createFromFile has returned, since the
            // typeface no longer needs it.
            tempFile.delete();
        }
    }

    public Typeface createFromResource(Context context, Resources resource, int id, String path, int style) {
        Typeface typeface = null;
        File tempFile = TypefaceCompatUtil.getTempFile(context);
        if (tempFile == null) {
            return typeface;
        }
        try {
            // Follows the same temp-file route as createFromStream but copies the resource with
            // this id; a failed copy or a RuntimeException falls through to null.
            if (TypefaceCompatUtil.copyToFile(tempFile, resource, id)) {
                typeface = Typeface.createFromFile(tempFile.getPath());
                return typeface;
            }
        } catch (RuntimeException e) {
        } finally {
            tempFile.delete();
        }
        return null;
    }

    protected FontsContractCompat.FontInfo findBestRequest(FontsContractCompat.FontInfo[] families, int style) {
        return selectBest(families, style, new FontScorer<FontsContractCompat.FontInfo>() {
            @Override
            public int getWeight(FontsContractCompat.FontInfo font) {
                return font.getWeight();
            }

            @Override
            public boolean isItalic(FontsContractCompat.FontInfo font) {
                return font.isItalic();
            }
        });
    }

    /**
     * Returns the family that createFromResources recorded for this typeface, or null when its
     * handle is unreadable or was never cached.
     */
    FontResourcesParserCompat.FontFamilyFilesResourceEntry getCachedFont(Typeface typeface) {
        long nativeInstance = getNativeInstance(typeface);
        if (nativeInstance == 0) {
            return null;
        }
        return cache.get(nativeInstance);
    }
}
