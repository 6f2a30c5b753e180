package app.thumbnail;

import java.io.File;

/**
 * The file checks of the thumbnail opener, kept in one place so they can be replaced.
 */
class FileFactory {

    public boolean exists(File file) {
        return file.exists();
    }

    public long length(File file) {
        return file.length();
    }

    public File get(String path) {
        return new File(path);
    }
}
