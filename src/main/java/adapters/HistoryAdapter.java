/*
 * Shows HistoryItem rows with a thumbnail decoded from the image file, the language pair, the
 * recognised text, a star mark and, in selection mode, a check box. The selected flag is stored on
 * each HistoryItem, so checks survive rebinding. setSelectionMode redraws every row, while a tap
 * redraws only the touched row. Taps and long presses are passed to the listener by adapter
 * position.
 */
package adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.model.HistoryItem;
import solmenia.app.translatez.R;

/**
 * Rows of saved photo translations. A long press starts selection mode, in which a tap checks or
 * unchecks a row. The history list marks the rows that are also starred.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {
    private final Context context;
    private final List items;
    /**
     * When true, no row shows the star mark. When false, only starred rows show it.
     */
    private boolean starredOnly;
    private boolean selectionMode = false;
    private HistoryItemListener listener;

    public interface HistoryItemListener {
        void onItemClick(int position);

        void onItemLongClick(int position);
    }

    public HistoryAdapter(Context context, List items, boolean starredOnly) {
        this.context = context;
        this.items = items;
        this.starredOnly = starredOnly;
    }

    public void setListener(HistoryItemListener listener) {
        this.listener = listener;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        // Every row is rebound so that all the check boxes appear or disappear together.
        notifyDataSetChanged();
    }

    public void setStarredMode(boolean starredOnly) {
        // Only rows bound after this call reflect the change, since no redraw is requested here.
        this.starredOnly = starredOnly;
    }

    /**
     * Removes the entry from the list shared with the adapter's owner, then animates the removal.
     * The position must be in range, or List.remove throws.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HistoryViewHolder(LayoutInflater.from(context).inflate(R.layout.item_history, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
        HistoryItem item = (HistoryItem) items.get(position);
        holder.languages.setText(item.getSourceLanguage() + " → " + item.getTargetLanguage());
        holder.text.setText(item.getOriginalText());
        // A null path clears the image, so a recycled view does not keep the previous row's
        // picture.
        holder.thumbnail.setImageBitmap(item.getFilePath() == null ? null : BitmapFactory.decodeFile(item.getFilePath()));
        holder.starMark.setVisibility(!starredOnly && item.isStarred() ? View.VISIBLE : View.GONE);
        holder.checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(item.isSelected());
        holder.itemView.setOnClickListener(view -> {
            if (selectionMode) {
                // Flips the stored flag and redraws only this row. The listener below is told of
                // the tap in both modes.
                item.setSelected(!item.isSelected());
                notifyItemChanged(holder.getAdapterPosition());
            }
            // The position is read from the holder at click time, not at bind time, so it stays
            // correct after removals shift the rows.
            listener.onItemClick(holder.getAdapterPosition());
        });
        holder.itemView.setOnLongClickListener(view -> {
            // The first long press selects its own row and turns on selection mode; later long
            // presses do nothing. Returning true keeps a normal click from firing after the long
            // press.
            if (!selectionMode) {
                item.setSelected(true);
                setSelectionMode(true);
                listener.onItemLongClick(holder.getAdapterPosition());
            }
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class HistoryViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView languages;
        final TextView text;
        final View starMark;
        final CheckBox checkBox;

        HistoryViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
            languages = view.findViewById(R.id.languages);
            text = view.findViewById(R.id.text);
            starMark = view.findViewById(R.id.starMark);
            checkBox = view.findViewById(R.id.checkBox);
        }
    }
}
