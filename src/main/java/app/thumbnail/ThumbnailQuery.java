package app.thumbnail;

import android.database.Cursor;
import android.net.Uri;

/**
 * Looks up the thumbnail rows of a media item; column 0 of the first row is the thumbnail file's
 * path.
 */
interface ThumbnailQuery {

    Cursor query(Uri uri);
}
