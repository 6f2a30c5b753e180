/*
 * Turns one content Uri into a Base64 string on a background thread and hands it, with a detected
 * type label, to a weakly held listener on the main thread. Images are decoded and re-encoded as
 * JPEG, with quality stepped down until the output fits a size limit; other content is streamed
 * through a Base64 encoder unchanged. The type label is written to a field in doInBackground and
 * read in onPostExecute. The result is null when the Uri is missing, a read or decode fails, or
 * the task is cancelled.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Base64OutputStream;

import androidx.annotation.Nullable;

import app.util.FileUtils;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;

public class ImageConvertTask extends AsyncTask<Uri, Void, String> {

    private final WeakReference<OnFileConvertedListener> listenerRef;
    /**
     * encodeJpeg compares this with the JPEG byte count before Base64 encoding.
     */
    private final int maxBase64Size;
    private String mimeType;

    public ImageConvertTask(OnFileConvertedListener listener, int maxBase64Size) {
        listenerRef = new WeakReference<>(listener);
        this.maxBase64Size = maxBase64Size;
    }

    private String encodeBase64(InputStream input) throws IOException {
        if (input == null || isCancelled()) {
            return null;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // NO_WRAP gives one unbroken line, whereas encodeJpeg uses DEFAULT, which inserts line
        // breaks.
        Base64OutputStream base64os = new Base64OutputStream(baos, Base64.NO_WRAP);

        try {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = input.read(buffer)) >= 0) {
                base64os.write(buffer, 0, length);
            }
            base64os.flush();
            // Closing writes the encoder's trailing bytes and padding, so it must happen before
            // baos is read; the finally block closes again and ignores errors.
            base64os.close();

            return new String(baos.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            try {
                base64os.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    private String encodeJpeg(InputStream input) throws IOException {
        if (input == null || isCancelled()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeStream(input);
        // The stream is closed here and again in doInBackground's finally block.
        input.close();

        if (bitmap == null || isCancelled()) {
            return null;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int compressRatio = 100;

        // The first pass at quality 100 always runs; after that the loop repeats only while the
        // output exceeds the limit. Example: outputs of 500000, 300000 and 180000 bytes at 100, 90
        // and 80 against a 200000 limit stop after 80. Quality 10 is the last attempt, and its
        // output is kept even if it is still too large.
        while (!isCancelled() && (compressRatio == 100 || (out.size() > maxBase64Size && compressRatio > 0))) {
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, compressRatio, out);
            compressRatio -= 10;
        }

        if (isCancelled()) {
            return null;
        }

        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    private String detectMimeType(Context context, Uri contentUri) {
        String contentType = FileUtils.getMimeType(context, contentUri);

        // PNG is reported as JPEG as well; any type other than these and PDF gives an empty
        // string.
        if (context.getString(R.string.mime_type_jpeg).equals(contentType)
                || context.getString(R.string.mime_type_png).equals(contentType)) {
            return "JPEG";
        }

        if (context.getString(R.string.mime_type_pdf).equals(contentType)) {
            return "PDF";
        }

        return "";
    }

    @Override
    protected String doInBackground(Uri... params) {
        if (params == null || params.length == 0 || params[0] == null) {
            return null;
        }

        Uri uri = params[0];

        String base64 = null;
        InputStream input = null;
        try {
            mimeType = detectMimeType(MBSClient.getInstance(), uri);
            input = MBSClient.getInstance().getContentResolver().openInputStream(uri);
            boolean isImage = FileUtils.isImageUri(MBSClient.getInstance(), uri);
            base64 = isImage ? encodeJpeg(input) : encodeBase64(input);
        } catch (Exception e) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    //ignore
                }
            }
        }

        return base64;
    }

    @Override
    protected void onPostExecute(String base64File) {
        // Nothing is delivered if the listener has been garbage-collected or the task was
        // cancelled.
        if (listenerRef.get() == null || isCancelled()) {
            return;
        }

        listenerRef.get().onFileConverted(base64File, mimeType);
    }

    public interface OnFileConvertedListener {
        void onFileConverted(@Nullable String documentContent, @Nullable String mimeType);
    }
}
