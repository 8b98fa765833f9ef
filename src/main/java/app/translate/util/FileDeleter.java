package app.translate.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * The image files of saved photo translations, kept in the app's files folder.
 */
public abstract class FileDeleter {

    /**
     * Writes the file, or overwrites it; its callers take a failed write as unchecked.
     */
    public static File saveBytes(Context context, byte[] bytes, String name) {
        // The name is relative to the app's files folder. A name with separators needs its
        // subfolders to exist.
        File file = new File(context.getFilesDir(), name);
        // The stream is closed even when the write fails.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return file;
    }

    public static void delete(String path) {
        if (path != null) {
            // The result is ignored: a missing file or a failed delete passes silently.
            new File(path).delete();
        }
    }
}
