/*
 * Binds Favorite rows through the shared row adapter: each hook here reads or writes one Favorite
 * field, and the base class decides how rows look and how they react to taps and selection.
 */
package adapters;

import android.content.Context;

import java.util.ArrayList;

import app.model.Favorite;
import app.model.Language;

/**
 * Rows of the automatically saved translations.
 */
public class BookmarkAdapter extends SavedEntryAdapter<Favorite> {

    public interface BookmarkAdapterListener extends SavedEntryAdapter.Listener {
    }

    public BookmarkAdapter(Context context, ArrayList items) {
        super(context, items);
    }

    /**
     * Accepts only a BookmarkAdapterListener. Set it before any row is tapped or checked, because
     * the base class calls the listener directly.
     */
    public void setListener(BookmarkAdapterListener listener) {
        super.setListener(listener);
    }

    String getTitle(Favorite item) {
        return item.getTitle();
    }

    String getUrl(Favorite item) {
        return item.getUrl();
    }

    Language getFolder(Favorite item) {
        return item.getFolder();
    }

    Language getBackupFolder(Favorite item) {
        return item.getBackupFolder();
    }

    boolean isDone(Favorite item) {
        return item.isDone();
    }

    /**
     * Runs from the row's check box listener, so the Favorite's done mark always matches the box.
     */
    void setDone(Favorite item, boolean done) {
        item.setDone(done);
    }
}
