/*
 * Binds Bookmark rows through the shared row adapter: each hook here reads or writes one Bookmark
 * field, and the base class draws the rows and handles taps and selection.
 */
package adapters;

import android.content.Context;

import java.util.ArrayList;

import app.model.Bookmark;
import app.model.Language;

/**
 * Rows of the starred translations.
 */
public class TranslationAdapter extends SavedEntryAdapter<Bookmark> {

    public interface TranslationAdapterListener extends SavedEntryAdapter.Listener {
    }

    public TranslationAdapter(Context context, ArrayList items) {
        super(context, items);
    }

    /**
     * Accepts only a TranslationAdapterListener. Set it before rows are tapped or checked, as the
     * base class calls the listener directly.
     */
    public void setListener(TranslationAdapterListener listener) {
        super.setListener(listener);
    }

    String getTitle(Bookmark item) {
        return item.getTitle();
    }

    String getUrl(Bookmark item) {
        return item.getUrl();
    }

    Language getFolder(Bookmark item) {
        return item.getFolder();
    }

    Language getBackupFolder(Bookmark item) {
        return item.getBackupFolder();
    }

    boolean isDone(Bookmark item) {
        return item.isDone();
    }

    /**
     * Runs when the row's check box changes, so the Bookmark's done mark matches the box.
     */
    void setDone(Bookmark item, boolean done) {
        item.setDone(done);
    }
}
