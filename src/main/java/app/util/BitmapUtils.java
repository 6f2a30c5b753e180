/*
 * Loads and resizes images for display: a content Uri is decoded under a size limit and turned
 * upright from its Exif orientation, and base64 data URIs are decoded into BitmapDrawables, either
 * at full size or scaled to a box. Scaling has two stages that share one BitmapFactory.Options
 * object. A power-of-two inSampleSize cuts the decode first, then an inDensity/inTargetDensity
 * pair makes BitmapFactory resize the rest of the way. The Uri and data URI loaders catch
 * exceptions and return null. Smaller helpers rasterize vector drawables, pick a PDF icon by MIME
 * type and tint drawables.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import androidx.exifinterface.media.ExifInterface;
import androidx.core.graphics.drawable.DrawableCompat;

public class BitmapUtils {

    /**
     * Reads the source size from outWidth/outHeight, so the options must already hold decoded
     * bounds. Example: 4000x3000 with a 1000x750 request has halves 2000 and 1500. Dividing by 1
     * and by 2 still meets the request, giving 4, but 1500/4=375 fails, so 4 is returned and the
     * decode is 1000x750. An image already within the request keeps 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options opts, int reqWidth, int reqHeight) {
        // Действительные размеры изображения
        final int height = opts.outHeight;
        final int width = opts.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Вычисляем максимальное значение inSampleSize, которое является степенью 2 и сохраняет
            // полную высоту и ширину больше запрашиваемой высоты и ширины.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Accepts null and swallows IOException from close, so it can sit in finally blocks without
     * changing the method's result.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null)
                closeable.close();
        } catch (IOException e) {

        }
    }

    /**
     * Fills outWidth/outHeight without allocating pixels, then resets inJustDecodeBounds so the
     * same options can drive the real decode.
     */
    private static BitmapFactory.Options decodeBounds(byte[] bytes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        options.inJustDecodeBounds = false;
        return options;
    }

    /**
     * Opens the Uri twice: ExifInterface consumes the first stream for size and orientation, and
     * the second feeds the decoder. Missing Exif size tags read as 0, which leaves opts null and
     * decodes at full size. Any exception yields null, and finally closes whichever stream is
     * current.
     */
    @SuppressWarnings("SameParameterValue")
    public static Bitmap loadScaledBitmap(Context ctx, Uri uri, final int width, final int height, boolean rotate) {
        InputStream in = null;

        try {
            in = ctx.getContentResolver().openInputStream(uri);
            if (in == null)
                return null;
            ExifInterface exifReader = new ExifInterface(in);
            closeQuietly(in);

            int origW = exifReader.getAttributeInt("ImageWidth", 0);
            int origH = exifReader.getAttributeInt("ImageLength", 0);

            final BitmapFactory.Options opts = (origW > width || origH > height) ? new BitmapFactory.Options() : null;
            if (opts != null)
                applyScaling(opts, origW, origH, width, height);

            in = ctx.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);

            // Only the three pure rotations are handled; mirrored, normal or undefined
            // orientations keep the decoded bitmap, and 90 or 270 swaps width and height.
            if (rotate)
                switch (exifReader.getAttributeInt("Orientation", ExifInterface.ORIENTATION_UNDEFINED)) {
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        bitmap = rotateBitmap(bitmap, 180f);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        bitmap = rotateBitmap(bitmap, 90f);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        bitmap = rotateBitmap(bitmap, 270f);
                        break;
                }

            return bitmap;
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Strips only a PNG or JPEG prefix; any other string goes to Base64.decode as is, which throws
     * on invalid input, and the callers' catch blocks turn that into null.
     */
    private static byte[] decodeDataUri(String dataUri) {
        if (dataUri == null) {
            return null;
        } else if (dataUri.startsWith("data:image/png;base64,")) {
            dataUri = dataUri.replaceFirst("data:image/png;base64,", "");
        } else if (dataUri.startsWith("data:image/jpeg;base64,")) {
            dataUri = dataUri.replaceFirst("data:image/jpeg;base64,", "");
        }

        return Base64.decode(dataUri, Base64.DEFAULT);
    }

    public static Bitmap decodeBytesSafely(byte[] decoded, int offset, int len, BitmapFactory.Options options) {
        Bitmap bm;
        try {
            bm = BitmapFactory.decodeByteArray(decoded, offset, len, options);
        } catch (Exception e) {
            bm = null;
        }
        return bm;
    }

    public static BitmapDrawable drawableFromDataUri(String imageData) {
        try {
            byte[] decoded = decodeDataUri(imageData);
            if (decoded == null) {
                return null;
            }

            // Null options decode at the image's own pixel size, with no sampling or density
            // scaling.
            BitmapFactory.Options options = null;
            Bitmap bm = decodeBytesSafely(decoded, 0, decoded.length, options);
            BitmapDrawable bd = new BitmapDrawable(MBSClient.getInstance().getResources(), bm);

            return bd;
        } catch (Exception e) {
            return null;
        }
    }

    public static BitmapDrawable drawableFromDataUriScaled(String imageData, int width, int height, boolean inside) {
        try {
            byte[] decoded = decodeDataUri(imageData);
            if (decoded == null) {
                return null;
            }

            // Example: an 800x600 image into a 400x400 box without inside gives xRatio 0.5 <
            // yRatio 0.667, inSampleSize 1, inDensity 800 and inTargetDensity 400. The decode is
            // then scaled by 400/800 to 400x300.
            BitmapFactory.Options options = decodeBounds(decoded);
            setScaleOptions(options, options.outWidth, options.outHeight, width, height, inside);

            Bitmap unscaledBitmap = decodeBytesSafely(decoded, 0, decoded.length, options);
            if (unscaledBitmap == null) {
                return null;
            }
            // With inside the decode was fitted along the other axis to cover the box (800x600
            // becomes 533x400), and extractThumbnail crops the centre to width x height, recycling
            // the larger bitmap.
            if (inside) {
                unscaledBitmap = ThumbnailUtils.extractThumbnail(unscaledBitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            }
            BitmapDrawable bd = new BitmapDrawable(MBSClient.getInstance().getResources(), unscaledBitmap);
            // Matching the target density to the bitmap's own density keeps the drawable's
            // intrinsic size equal to its pixel size, so the scaling densities are not applied
            // again when drawn.
            bd.setTargetDensity(unscaledBitmap.getDensity());
            return bd;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A VectorDrawable is rasterized at its intrinsic size and has its bounds changed to match;
     * any other non-bitmap drawable, or null, gives null.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof VectorDrawable) {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
        return null;
    }

    public static Bitmap getIconForUri(Context context, Uri uri) {
        String mime = FileUtils.getMimeType(context, uri);

        if (TextUtils.isEmpty(mime)) {
            return null;
        }

        // 1 marks "no match"; only the PDF MIME type maps to an icon.
        int resId = 1;
        if (mime.equals(context.getString(R.string.mime_type_pdf))) {
            resId = R.drawable.ic_pdf;
        }

        return resId != 1 ? BitmapFactory.decodeResource(context.getResources(), resId) : null;
    }

    private static Bitmap rotateBitmap(Bitmap bm, float degrees) {
        if (bm == null)
            return null;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }

    public static void tintDrawable(Drawable toTint, int color) {
        DrawableCompat.setTint(DrawableCompat.wrap(toTint), color);
    }

    private static void applyScaling(BitmapFactory.Options options, int imageW, int imageH, int requestW, int requestH) {
        setScaleOptions(options, imageW, imageH, requestW, requestH, false);
    }

    /**
     * Multiplying the target size by inSampleSize offsets the subsampling done before density
     * scaling. Example: 1600x1200 into 400x400 samples by 2 to 800x600, then inDensity 1600 and
     * inTargetDensity 800 scale by 0.5 to 400x300. Without inside the smaller ratio picks the
     * axis, so the image fits the box; with inside the other axis is used, so it covers the box.
     * When both ratios are 1, scaling is switched off.
     */
    private static void setScaleOptions(BitmapFactory.Options options, int imageW, int imageH, int requestW, int requestH, boolean inside) {
        float origW = imageW;
        float origH = imageH;

        float xRatio = requestW / origW;
        float yRatio = requestH / origH;

        options.inSampleSize = calculateInSampleSize(options, requestW, requestH);
        boolean scaled = false;
        int targetDensity = imageW;
        int targetSize = requestW;
        int imageDensity = targetSize;
        if (xRatio == 1f && yRatio == 1f) {
            scaled = false;
            targetDensity = 0;
        } else if (xRatio < yRatio) {
            scaled = true;
            targetDensity = inside ? imageH : imageW;
            targetSize = inside ? requestH : requestW;
            imageDensity = targetSize * options.inSampleSize;
        } else {
            scaled = true;
            targetDensity = inside ? imageW : imageH;
            targetSize = inside ? requestW : requestH;
            imageDensity = targetSize * options.inSampleSize;
        }

        options.inDensity = targetDensity;
        options.inTargetDensity = imageDensity;
        options.inScaled = scaled;
    }
}
