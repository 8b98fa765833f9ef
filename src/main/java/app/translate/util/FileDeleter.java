package app.translate.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The image files of saved photo translations, kept in the app's files folder.
 */
public abstract class FileDeleter {

    public static File saveBytes(Context context, byte[] bytes, String name) throws IOException {
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    public static void delete(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }
}
