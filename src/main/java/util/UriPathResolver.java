package util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public abstract class UriPathResolver {

    /**
     * The file behind a file Uri, or the file a content provider names in its data column; null
     * when there is none.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equals(uri.getScheme())) {
            String[] columns = {MediaStore.MediaColumns.DATA};
            // try-with-resources closes the cursor and accepts a null one.
            try (Cursor cursor = context.getContentResolver().query(uri, columns, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    // Can itself be null when the provider has no value for the row.
                    return cursor.getString(0);
                }
            } catch (RuntimeException e) {
                // a provider without a data column
            }
        }
        // Schemes other than file and content give null.
        return null;
    }
}
