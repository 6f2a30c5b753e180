/*
 * Helpers for files that the app reads from content or file URIs, stores under its private files
 * directory, shares with other apps or downloads. Metadata methods (MIME type, extension, display
 * name, size) resolve content URIs through the content resolver and other URIs through the path's
 * extension, and isImageUri and getFileExtension both build on getMimeType. Copies go into
 * subdirectories of getFilesDir(): photo_payment holds the current payment photo and is emptied
 * before each copy, attachments holds saved attachments, and print_forms holds generated documents
 * named by buildDocumentName. Files reach other apps through the FileProvider authority read from
 * resources, as in getFileSize and createShareIntent. I/O failures in the copy, save and read
 * methods are swallowed and reported as null.
 */
package app.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import app.account.DateUtils;

import com.valritix.mbcphone.siab.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class FileUtils {

    /**
     * True only when getMimeType resolves a type beginning with "image/", such as "image/png"; an
     * unresolved type counts as not an image.
     */
    public static boolean isImageUri(Context context, Uri uri) {
        String mimeType = getMimeType(context, uri);
        return mimeType != null && mimeType.startsWith("image/");
    }

    /**
     * Maps the resolved MIME type back to an extension through MimeTypeMap; null when the URI is
     * null, its type is unknown or the map has no entry for it.
     */
    public static String getFileExtension(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String mimeType = getMimeType(context, uri);
        if (mimeType == null) {
            return null;
        }
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
    }

    /**
     * Prefers the provider's DISPLAY_NAME column for content URIs and otherwise falls back to the
     * last path segment; null when context or uri is null.
     */
    public static String getDisplayName(Context context, Uri uri) {
        String result = null;
        if (context != null && uri != null) {
            if ("content".equals(uri.getScheme())) {
                Cursor cursor = context.getContentResolver().query(uri, new String[]{
                        OpenableColumns.DISPLAY_NAME
                }, null, null, null);
                // The finally block closes the cursor even if reading the column throws.
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            // Fallback example: path "/storage/a/b.jpg" gives "b.jpg", while a path ending in '/'
            // fails the length check and is returned whole.
            if (result == null) {
                result = uri.getPath();
                int cut = result.lastIndexOf('/');
                if (cut != -1 && cut + 1 < result.length()) {
                    result = result.substring(cut + 1);
                }
            }
        }
        return result;
    }

    /**
     * Uses the byte count that available() reports for a freshly opened stream as the size; 0 for
     * a null URI, a null stream or an IOException.
     */
    public static int getStreamSize(Context context, Uri uri) {
        int result = 0;
        if (uri == null) {
            return result;
        }
        InputStream stream = null;
        try {
            stream = context.getContentResolver().openInputStream(uri);
            if (stream != null) {
                result = stream.available();
            }
        } catch (IOException e) {
            // ignore
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return result;
    }

    /**
     * Converts the file to a FileProvider URI so its size is measured through the same
     * content-resolver path as other URIs; the file must lie where the provider is configured to
     * serve, or getUriForFile throws.
     */
    public static int getFileSize(Context context, File file) {
        Uri uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authority), file);
        return getStreamSize(context, uri);
    }

    /**
     * Content URIs ask the resolver for their type; any other scheme derives it from the extension
     * of the path.
     */
    public static String getMimeType(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String mime = null;
        if ("content".equals(uri.getScheme())) {
            mime = context.getContentResolver().getType(uri);
        } else {
            // An extension such as "JPG" is lowercased before the lookup so the map finds it; a
            // path with no extension returns null.
            String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
            if (TextUtils.isEmpty(ext)) {
                return null;
            }
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
        }
        return mime;
    }

    /**
     * Creates the directory on first use; the mkdir result is not checked, so callers get the File
     * either way.
     */
    public static File getPhotoPaymentDir(Context context) {
        File dir = new File(context.getFilesDir(), "photo_payment");
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }

    /**
     * Does not create the directory; returns a file URI for the first entry listFiles gives, which
     * is the copied photo when copyToPhotoPaymentDir has cleared the directory before writing.
     */
    public static Uri getPhotoPaymentUri(Context context) {
        File dir = new File(context.getFilesDir(), "photo_payment");
        if (!dir.isDirectory()) {
            return null;
        }
        File[] files = dir.listFiles();
        if (files == null || files.length < 1) {
            return null;
        }
        return Uri.fromFile(files[0]);
    }

    /**
     * Deletes every entry of the photo directory, creating the directory if absent; individual
     * delete results are ignored.
     */
    public static void clearPhotos(Context context) {
        File[] files = getPhotoPaymentDir(context).listFiles();
        if (files == null || files.length < 1) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }

    /**
     * Runs the copy on a new thread so the caller returns at once; getPhotoPaymentUri may return
     * null until the copy finishes.
     */
    public static void copyPhotoInBackground(Context context, Uri uri) {
        new Thread(() -> copyToPhotoPaymentDir(context, uri)).start();
    }

    /**
     * Clears old photos first so the directory holds only this copy, named file_from_device plus
     * the extension derived from the URI's MIME type.
     */
    private static void copyToPhotoPaymentDir(Context context, Uri uri) {
        clearPhotos(context);
        InputStream is = null;
        OutputStream os = null;
        try {
            String ext = getFileExtension(context, uri);
            // Without an extension nothing is copied, and the directory stays empty after the
            // clear above.
            if (TextUtils.isEmpty(ext)) {
                return;
            }
            String filename = "file_from_device" + "." + ext;
            File file = new File(getPhotoPaymentDir(context), filename);
            is = context.getContentResolver().openInputStream(uri);
            os = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1 KB chunks until read stops returning positive counts.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        } catch (Exception ignored) {
            // A failure mid-copy removes the partial file so getPhotoPaymentUri never hands out a
            // truncated photo.
            clearPhotos(context);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Same create-on-demand logic as getPhotoPaymentDir, for an arbitrary subdirectory of the
     * files directory.
     */
    private static File getOrCreateDir(Context context, String dirName) {
        File dir = new File(context.getFilesDir(), dirName);
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }

    /**
     * Copies the URI's content into files/attachments under the given name, returning the new File
     * or null.
     */
    public static File saveAttachment(Context context, Uri uri, String fileName) {
        return saveToDir(context, uri, fileName, "attachments");
    }

    private static File saveToDir(Context context, Uri uri, String fileName, String dirName) {
        InputStream is = null;
        OutputStream os = null;
        try {
            File dir = getOrCreateDir(context, dirName);
            File file = new File(dir, fileName);
            // Comparing canonical paths rejects names that resolve outside the target directory,
            // such as "../x"; the trailing separator also rejects an empty name that would resolve
            // to the directory itself. Rejected names return null before the source is opened.
            if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                return null;
            }
            is = context.getContentResolver().openInputStream(uri);
            os = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            // The finally block still closes both streams after this return.
            return file;
        } catch (Exception ignored) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Reached after any exception, including a null stream from openInputStream failing on
        // read.
        return null;
    }

    /**
     * Builds "Doc_<date-time>.<extension>" from the current time; replaceAll turns every colon in
     * the whole name into a dot, so a time part like 12:30 would become 12.30.
     */
    private static String buildDocumentName(String extension) {
        String dateTime = DateUtils.formatDateTimeMinutes(System.currentTimeMillis());
        return String.format("Doc_%s.%s", dateTime, extension).replaceAll(":", ".");
    }

    /**
     * Wraps savePrintForm with a generated name; any exception, including one while building the
     * name, yields null.
     */
    public static File saveGeneratedPrintForm(Context context, byte[] bytes, String ext) {
        try {
            return savePrintForm(context, bytes, buildDocumentName(ext));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes the bytes into files/print_forms, overwriting any file of the same name; null for an
     * empty name, null or empty bytes, or a write failure.
     */
    public static File savePrintForm(Context context, byte[] bytes, String filePath) {
        try {
            if (TextUtils.isEmpty(filePath) || bytes == null || bytes.length == 0) {
                return null;
            }
            // Strips forward and back slashes so the name stays a single entry of the directory,
            // and turns spaces into underscores, e.g. "a/b c.pdf" becomes "ab_c.pdf".
            filePath = filePath.replaceAll("/", "")
                    .replaceAll("\\\\", "")
                    .replaceAll(" ", "_");
            File dir = new File(context.getFilesDir(), "print_forms");
            if (!dir.exists()) {
                dir.mkdir();
            }
            File file = new File(dir, filePath);
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(bytes);
            }
            return file;
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Writes the PdfDocument into print_forms under a generated name whose extension is the
     * lowercased R.string.PDF resource; the document is not closed here.
     */
    public static File savePdfDocument(Context context, PdfDocument document) {
        try {
            String filename = buildDocumentName(context.getString(R.string.PDF).toLowerCase());
            File dir = new File(context.getFilesDir(), "print_forms");
            if (!dir.exists()) {
                dir.mkdir();
            }
            File file = new File(dir, filename);
            try (FileOutputStream fos = new FileOutputStream(file)) {
                document.writeTo(fos);
            }
            return file;
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Opens the system chooser with a share intent that carries the grant flags; does nothing when
     * context or file is null.
     */
    public static void shareFile(Context context, File file) {
        if (context == null || file == null) {
            return;
        }
        context.startActivity(Intent.createChooser(createShareIntent(context, file, true), context.getString(R.string.title_share_via)));
    }

    /**
     * Uses the resolver's type for the FileProvider URI as the intent type; the grant flags let
     * the receiving app open the URI, so callers passing false must grant access in some other
     * way.
     */
    public static Intent createShareIntent(Context context, File file, boolean addReadFromFlag) {
        Uri uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authority), file);
        Intent i = new Intent(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_STREAM, uri);
        i.setType(context.getContentResolver().getType(uri));
        if (addReadFromFlag) {
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        return i;
    }

    /**
     * filePath is relative to the public Downloads directory; returns false only when the download
     * service is unavailable, and true once the request is queued, without waiting for the
     * download.
     */
    public static boolean enqueueDownload(Context context,
                                          Uri downloadUri,
                                          String filePath,
                                          String title) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (dm != null) {
            DownloadManager.Request request = new DownloadManager.Request(downloadUri);
            request.setTitle(title);
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filePath);
            dm.enqueue(request);
            return true;
        }
        return false;
    }

    /**
     * Loads the whole file into memory and encodes it with NO_WRAP, so the result has no line
     * breaks; null when the file is missing, unreadable or reading fails.
     */
    public static String readFileAsBase64(String filePath) {
        File file = new File(filePath);
        if (!file.exists() || !file.canRead()) {
            return null;
        }
        InputStream inputStream = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            inputStream = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, length);
            }
            byte[] fileBytes = baos.toByteArray();
            return new String(Base64.encode(fileBytes, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (Exception ignored) {
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                baos.close();
            } catch (IOException ignored) {
            }
        }
        return null;
    }

    /**
     * Deletes silently: empty paths and missing files are ignored and the delete result is not
     * reported.
     */
    public static void deleteFile(String pathToFile) {
        if (TextUtils.isEmpty(pathToFile)) {
            return;
        }
        File file = new File(pathToFile);
        if (file.exists()) {
            file.delete();
        }
    }
}
