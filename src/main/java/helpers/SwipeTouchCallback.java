/*
 * Adapts ItemTouchHelper's swipe callback to a listener that also gets the row's adapter position;
 * drag moves are refused, since onMove returns false.
 */
package helpers;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Hands swiped rows to a listener; rows are not dragged.
 */
public class SwipeTouchCallback extends ItemTouchHelper.SimpleCallback {
    private final SwipeListener listener;

    public interface SwipeListener {
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }

    public SwipeTouchCallback(int dragDirs, int swipeDirs, SwipeListener listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
            @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // The position is read at swipe time and can be RecyclerView.NO_POSITION (-1) while the
        // adapter has pending changes.
        listener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
    }
}
