/*
 * Resolves a media content uri to the file of its stored thumbnail and opens that file, and
 * separately reads the orientation of the original media. openStream asks the ThumbnailQuery for a
 * path, checks through the FileFactory that the file exists and is not empty, then opens it as a
 * file uri through the content resolver. getOrientation reads the original uri with Glide's header
 * parsers and the shared array pool. The five-argument constructor lets a different FileFactory
 * decide existence and length; the four-argument one uses a shared default.
 */
package app.thumbnail;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

class ThumbnailStreamOpener {
    private static final FileFactory DEFAULT_FACTORY = new FileFactory();
    private final ArrayPool arrayPool;
    private final FileFactory factory;
    private final List<ImageHeaderParser> parsers;
    private final ContentResolver resolver;
    private final ThumbnailQuery thumbnailQuery;

    ThumbnailStreamOpener(List<ImageHeaderParser> parsers, ThumbnailQuery thumbnailQuery, ArrayPool arrayPool, ContentResolver contentResolver) {
        this(parsers, DEFAULT_FACTORY, thumbnailQuery, arrayPool, contentResolver);
    }

    ThumbnailStreamOpener(List<ImageHeaderParser> parsers, FileFactory factory, ThumbnailQuery thumbnailQuery, ArrayPool arrayPool, ContentResolver contentResolver) {
        this.factory = factory;
        this.thumbnailQuery = thumbnailQuery;
        this.arrayPool = arrayPool;
        this.resolver = contentResolver;
        this.parsers = parsers;
    }

    /**
     * Returns column 0 of the first row, or null when the query gives no cursor or no rows; the
     * cursor is closed on every path.
     */
    private String queryFilePath(Uri uri) {
        Cursor cursor = null;
        try {
            cursor = this.thumbnailQuery.query(uri);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private boolean isValidFile(File file) {
        // An empty file is rejected as well as a missing one, so a zero-length thumbnail is never
        // opened.
        return this.factory.exists(file) && 0 < this.factory.length(file);
    }

    /**
     * Reads from the original uri, not the thumbnail file; an IOException or NullPointerException
     * gives -1, which the fetcher treats as unknown orientation.
     */
    int getOrientation(Uri uri) {
        InputStream is = null;
        try {
            is = this.resolver.openInputStream(uri);
            return ImageHeaderParserUtils.getOrientation(this.parsers, is, this.arrayPool);
        } catch (IOException | NullPointerException e) {
            if (Log.isLoggable("ThumbStreamOpener", Log.DEBUG)) {
                new StringBuilder().append("Failed to open uri: ").append(uri);
            }
            return -1;
        } finally {
            // The stream is closed whether or not parsing succeeded, and a failure while closing
            // is ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e2) {
                }
            }
        }

    }

    /**
     * For example, a content uri ending in 42 makes the query look up id "42"; its path is turned
     * into a file uri and opened. null is returned when there is no path, the path is empty, or
     * the file is missing or empty.
     */
    public InputStream openStream(Uri uri) throws FileNotFoundException {
        String path = queryFilePath(uri);
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        File file = this.factory.get(path);
        if (!isValidFile(file)) {
            return null;
        }

        Uri fileUri = Uri.fromFile(file);
        try {
            return this.resolver.openInputStream(fileUri);
        } catch (NullPointerException e) {
            // A NullPointerException from the resolver is rethrown as FileNotFoundException with
            // the original as its cause, so the fetcher reports it through onLoadFailed.
            throw ((FileNotFoundException)
                    new FileNotFoundException("NPE opening uri: "
                            + uri
                            + " -> "
                            + fileUri)
                            .initCause(e));
        }
    }
}
