/*
 * Generic row adapter for saved text entries. Subclasses map their item type onto six hooks: two
 * texts, two languages, and a done flag that is both read and written. This class binds those
 * hooks into item_entry rows. The done flag also serves as the selection mark: in selection mode a
 * row tap toggles the check box, whose listener writes the flag and reports the change. Outside
 * selection mode, a tap reports the row's position.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.model.Language;
import solmenia.app.translatez.R;

/**
 * Rows of saved text translations: both texts and their languages, with check boxes in selection
 * mode.
 */
abstract class SavedEntryAdapter<T> extends RecyclerView.Adapter<SavedEntryAdapter.EntryViewHolder> {
    private final Context context;
    private final ArrayList<T> items;
    private boolean selectionMode = false;
    private Listener listener;

    interface Listener {
        void onItemClick(int position);

        void onSelectionChanged();
    }

    SavedEntryAdapter(Context context, ArrayList<T> items) {
        this.context = context;
        this.items = items;
    }

    abstract String getTitle(T item);

    abstract String getUrl(T item);

    abstract Language getFolder(T item);

    abstract Language getBackupFolder(T item);

    abstract boolean isDone(T item);

    abstract void setDone(T item, boolean done);

    void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setSelectionMode(boolean selectionMode) {
        // No redraw is requested, so the check boxes change only on rows bound after this call.
        this.selectionMode = selectionMode;
    }

    @NonNull
    @Override
    public EntryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EntryViewHolder(LayoutInflater.from(context).inflate(R.layout.item_entry, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull EntryViewHolder holder, int position) {
        T item = items.get(position);
        // Both languages must be non-null, since getDisplayName is called on each of them.
        holder.languages.setText(getFolder(item).getDisplayName() + " → " + getBackupFolder(item).getDisplayName());
        holder.title.setText(getTitle(item));
        holder.url.setText(getUrl(item));
        // The old listener is cleared before setChecked. Otherwise, restoring a recycled row's
        // state would call setDone on the item that row showed before.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(isDone(item));
        holder.checkBox.setOnCheckedChangeListener((button, checked) -> {
            setDone(item, checked);
            listener.onSelectionChanged();
        });
        holder.itemView.setOnClickListener(view -> {
            if (selectionMode) {
                // toggle fires the check box listener, so a row tap and a box tap take the same
                // path through setDone and onSelectionChanged.
                holder.checkBox.toggle();
            } else {
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class EntryViewHolder extends RecyclerView.ViewHolder {
        final TextView languages;
        final TextView title;
        final TextView url;
        final CheckBox checkBox;

        EntryViewHolder(View view) {
            super(view);
            languages = view.findViewById(R.id.languages);
            title = view.findViewById(R.id.text);
            url = view.findViewById(R.id.translation);
            checkBox = view.findViewById(R.id.checkBox);
        }
    }
}
