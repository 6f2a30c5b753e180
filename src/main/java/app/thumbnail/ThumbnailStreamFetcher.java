/*
 * Supplies Glide with an InputStream for the stored thumbnail of a local image or video. forImage
 * and forVideo differ only in the ThumbnailQuery they pass to buildFetcher, which wires a
 * ThumbnailStreamOpener to Glide's registered header parsers, array pool and the content resolver.
 * loadData opens the thumbnail through the opener, wraps it with the orientation read from the
 * original uri when one is known, and keeps the stream so cleanup can close it. Loading runs
 * synchronously on the calling thread, and cancel does nothing.
 */
package app.thumbnail;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.ExifOrientationStream;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ThumbnailStreamFetcher implements DataFetcher<InputStream> {
    private final ThumbnailStreamOpener opener;
    private final Uri uri;
    /**
     * Set by loadData and closed by cleanup; it stays null until loadData has run.
     */
    private InputStream stream;

    ThumbnailStreamFetcher(Uri uri, ThumbnailStreamOpener opener) {
        this.uri = uri;
        this.opener = opener;
    }

    private static ThumbnailStreamFetcher buildFetcher(Context context, Uri uri, ThumbnailQuery query) {
        ArrayPool arrayPool = Glide.get(context).getArrayPool();
        // Glide.get returns the shared Glide instance, so the parsers and array pool come from the
        // app-wide registry.
        ThumbnailStreamOpener opener = new ThumbnailStreamOpener(Glide.get(context).getRegistry().getImageHeaderParsers(), query, arrayPool, context.getContentResolver());
        return new ThumbnailStreamFetcher(uri, opener);
    }

    public static ThumbnailStreamFetcher forImage(Context context, Uri imageUri) {
        return buildFetcher(context, imageUri, new ThumbnailStreamFetcher.ImageThumbnailQuery(context.getContentResolver()));
    }

    public static ThumbnailStreamFetcher forVideo(Context context, Uri videoUri) {
        return buildFetcher(context, videoUri, new ThumbnailStreamFetcher.VideoThumbnailQuery(context.getContentResolver()));
    }

    // Wraps the stream with its orientation when it can be determined.
    private InputStream openStream() throws FileNotFoundException {
        InputStream inputStream = this.opener.openStream(this.uri);
        // -1 means no orientation is known; it stays -1 when no thumbnail stream exists, so the
        // original uri is read only when a thumbnail was found.
        int orientation = -1;
        if (inputStream != null) {
            orientation = this.opener.getOrientation(this.uri);
        }
        // For example, orientation 6 from the source wraps the thumbnail in an
        // ExifOrientationStream, while -1 returns the stream unchanged, including a null one.
        return orientation != -1 ? new ExifOrientationStream(inputStream, orientation) : inputStream;
    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public void cleanup() {
        if (this.stream != null) {
            // A failure while closing is ignored, since cleanup has nothing further to release.
            try {
                this.stream.close();
            } catch (IOException iOException) {
            }
        }
    }

    @Override
    public void cancel() {
    }

    @Override
    public void loadData(Priority priority, DataFetcher.DataCallback<? super InputStream> callback) {
        try {
            // A FileNotFoundException from the opener is reported through onLoadFailed; when no
            // thumbnail exists, openStream returns null and that null is passed to onDataReady.
            this.stream = openStream();
        } catch (FileNotFoundException e) {
            callback.onLoadFailed(e);
            return;
        }
        callback.onDataReady(stream);
    }

    @Override
    public DataSource getDataSource() {
        // The data comes from files on the device, so Glide is told LOCAL.
        return DataSource.LOCAL;
    }

    /**
     * Finds the thumbnail file of a MediaStore image: the last path segment of the content uri is
     * used as image_id, and only rows with kind 1 match.
     */
    static class ImageThumbnailQuery implements ThumbnailQuery {
        /**
         * A single DATA column, so ThumbnailStreamOpener reads the file path from column 0.
         */
        private static final String[] projection = new String[]{MediaStore.Images.ImageColumns.DATA};
        private final ContentResolver resolver;

        ImageThumbnailQuery(ContentResolver resolver) {
            this.resolver = resolver;
        }

        @Override
        public Cursor query(Uri imageUri) {
            String imageId = imageUri.getLastPathSegment();
            return resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, "kind = 1 AND image_id = ?", new String[]{imageId}, null);
        }
    }

    /**
     * The same lookup for videos, matching video_id in the video thumbnails table; the imageUri
     * parameter holds a video uri here.
     */
    static class VideoThumbnailQuery implements ThumbnailQuery {
        private static final String[] projection = new String[]{MediaStore.Video.VideoColumns.DATA};
        private final ContentResolver resolver;

        VideoThumbnailQuery(ContentResolver resolver) {
            this.resolver = resolver;
        }

        @Override
        public Cursor query(Uri imageUri) {
            String imageId = imageUri.getLastPathSegment();
            return resolver.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, projection, "kind = 1 AND video_id = ?", new String[]{imageId}, null);
        }
    }
}
