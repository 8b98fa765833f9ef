/*
 * Shows history items or, after toggleStarred, only starred ones, with swipe-to-delete and a
 * selection bar for bulk deletion. Data flows from the database into loadedItems; resetItems
 * copies that into items, the list given to the adapter. A reload must therefore call loadItems,
 * resetItems and refreshView in that order. Deleting an item that the other list still uses only
 * unlinks it; otherwise the item is removed. A reload requested by requestReload waits for the
 * next onResume.
 */
package app.translate;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.HistoryAdapter;

import solmenia.app.translatez.application.MainApplication;
import solmenia.app.translatez.R;

import databinding.FragmentHistoryBinding;

import java.util.ArrayList;
import java.util.List;

import app.core.DatabaseManager;
import app.core.DialogHelper;

import app.model.HistoryItem;

import listeners.FragmentListener;

import helpers.SwipeTouchCallback;

public class HistoryFragment extends BaseFragment implements View.OnClickListener, SwipeTouchCallback.SwipeListener {
    private HistoryAdapter adapter;
    private FragmentListener listener;
    /**
     * Final list given to the adapter; resetItems refills it in place rather than replacing it.
     */
    private final List items = new ArrayList<>();
    private FragmentHistoryBinding binding;
    /**
     * Latest database snapshot for the current mode; items is rebuilt from it.
     */
    private ArrayList loadedItems = new ArrayList<>();

    /**
     * False shows history and true shows starred. It is flipped by toggleStarred and decides how
     * each deletion is stored.
     */
    private boolean starredOnly = false;
    private boolean needsReload = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.loadItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentHistoryBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MainApplication.getAppComponent().inject(this);
        // The selection bar starts hidden; a long press on an item reveals it.
        binding.selectionLayout.setVisibility(View.GONE);
        // Copies the snapshot loaded in onCreate into items before the adapter is built around
        // that list.
        this.resetItems();
        this.setupRecycler();
        this.updateEmptyState();
        this.setClickListeners();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared on every resume, so one request produces at most one reload.
        if (needsReload) {
            loadItems();
            resetItems();
            refreshView();
        }
        needsReload = false;
    }

    public void requestReload() {
        needsReload = true;
    }

    private void resetItems() {
        if (items != null) {
            items.clear();
            // With an empty or null snapshot, items is left empty.
            if (loadedItems != null && loadedItems.size() > 0) {
                items.addAll(loadedItems);
            }
        }
    }

    private void setupRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        binding.recyclerView.setLayoutManager(layoutManager);
        adapter = new HistoryAdapter(getContext(), this.items, starredOnly);
        binding.recyclerView.setAdapter(adapter);
        adapter.setListener(new HistoryAdapter.HistoryItemListener() {
            @Override
            public void onItemClick(int position) {
                // Taps are ignored while selecting, so selection mode never opens an item.
                if (!adapter.isSelectionMode() && position < items.size()) {
                    HistoryItem historyItem = (HistoryItem)items.get(position);
                    if (historyItem != null && listener != null)
                        listener.openHistoryItem(historyItem.getId());
                }
            }
            @Override
            public void onItemLongClick(int position) {
                // A long press enters selection mode: the bar appears and the floating button
                // hides until selection ends.
                binding.selectionLayout.setVisibility(View.VISIBLE);
                binding.fabButton.hide();
            }
        });
        // no drag, swipe left to delete
        SwipeTouchCallback touchCallback = new SwipeTouchCallback(0, ItemTouchHelper.LEFT, this);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(touchCallback);
        // Swiping left on a row calls onSwiped on this fragment.
        itemTouchHelper.attachToRecyclerView(binding.recyclerView);
    }

    private void updateEmptyState() {
        // An empty list also hides the selection bar, so bulk actions cannot be offered on
        // nothing.
        binding.emptyTextView.setVisibility(items.size() > 0 ? View.GONE : View.VISIBLE);
        if (items.size() == 0) {
            binding.selectionLayout.setVisibility(View.GONE);
        }
    }

    private void setClickListeners() {
        binding.fabButton.setOnClickListener(this);
        binding.selectAllButton.setOnClickListener(this);
        binding.cancelButton.setOnClickListener(this);
        binding.deleteButton.setOnClickListener(this);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof  FragmentListener) {
            this.listener = (FragmentListener)context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentListener");
        }
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction, int position) {
        // A swipe only asks for confirmation; nothing is deleted until the dialog is confirmed.
        if (viewHolder instanceof HistoryAdapter.HistoryViewHolder) {
            this.confirmDelete(position, true);
        }
    }

    private void deleteItem(int position) {
        // Updates the adapter and empty state at once, then changes storage on a background
        // thread. Positions out of range do nothing.
        if (position >= 0 && position < items.size()) {
            HistoryItem item = (HistoryItem)items.get(position);
            adapter.removeItem(position);
            updateEmptyState();
            new Thread(() -> {
                removeFromStorage(item);
            }).start();
        }
    }

    private void removeSelectedItems() {
        // Skips anything that is not a HistoryItem. The second argument to deleteHistoryItems is
        // true in history mode and false in starred mode.
        ArrayList selectedItems = new ArrayList<>();
        for (Object object : items) {
            if (!(object instanceof HistoryItem)) continue;
            HistoryItem item = (HistoryItem)object;
            if (item.isSelected()) {
                selectedItems.add(item);
            }
        }
        binding.selectionLayout.setVisibility(View.GONE);
        binding.fabButton.show();
        this.items.removeAll(selectedItems);
        adapter.setSelectionMode(false);
        this.refreshView();
        DatabaseManager.getInstance().deleteHistoryItems(selectedItems, !starredOnly);
    }

    private void loadItems() {
        loadedItems = DatabaseManager.getInstance().getHistoryItems(starredOnly);
    }

    // an item still used by the other list is only unlinked, otherwise it is deleted
    private void removeFromStorage(HistoryItem item) {
        // Example: swiping a starred item that is also in history off the starred list clears its
        // star but keeps it in history. In history mode, a starred item is only dropped from
        // history, and its timestamp is passed along.
        if (starredOnly) {
            if (item.isHistory()) {
                DatabaseManager.getInstance().setStarred(item, false);
            } else {
                DatabaseManager.getInstance().deleteHistoryItem(item);
            }
        } else if (item.isStarred()) {
            DatabaseManager.getInstance().setInHistory(item, false, item.getTimestamp());
        } else {
            DatabaseManager.getInstance().deleteHistoryItem(item);
        }
    }

    private void refreshView() {
        this.updateEmptyState();
        adapter.notifyDataSetChanged();
    }

    private void setAllSelected(boolean selected) {
        for (Object object : this.items) {
            if (!(object instanceof HistoryItem)) continue;
            HistoryItem item = (HistoryItem)object;
            item.setSelected(selected);
        }
    }

    /**
     * Swiped deletes the single row at position; otherwise position is ignored and every selected
     * item is deleted.
     */
    private void confirmDelete(int position, boolean swiped) {
        DialogHelper.getInstance().showAlertDialog(getContext(), null, getString(R.string.delete_message), getString(R.string.delete), getString(R.string.cancel), new DialogHelper.DialogCallback() {
            @Override
            public void onConfirm() {
                if (swiped) {
                    deleteItem(position);
                } else {
                    removeSelectedItems();
                }
            }
            @Override
            public void onCancel() {
                if (swiped) {
                    // Cancelling a swipe rebinds that row so it returns to its place instead of
                    // staying swiped away.
                    adapter.notifyItemChanged(position);
                }
            }
        });
    }

    /**
     * Returns true when the back press was used to leave selection mode. Returns false before the
     * recycler exists or when the bar is hidden.
     */
    public boolean handleBack() {
        if (adapter == null)
            return false;
        if (binding.selectionLayout.getVisibility() == View.VISIBLE) {
            binding.fabButton.show();
            setAllSelected(false);
            adapter.setSelectionMode(false);
            this.refreshView();
            binding.selectionLayout.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.fabButton) {
            if (this.listener != null)
                this.listener.onHistoryFabClick();
        } else if (viewId == R.id.selectAllButton) {
            setAllSelected(true);
            adapter.notifyDataSetChanged();
        } else if (viewId == R.id.cancelButton) {
            binding.fabButton.show();
            binding.selectionLayout.setVisibility(View.GONE);
            this.setAllSelected(false);
            adapter.setSelectionMode(false);
            this.refreshView();
        } else if (viewId == R.id.deleteButton) {
            // The bulk path ignores the position, so -1 is never read.
            this.confirmDelete(-1, false);
        }
    }

    public void toggleStarred() {
        // Ignored until setupRecycler has run. Otherwise it switches mode, empty text and adapter
        // mode, closes selection, then reloads in the required order.
        if (adapter != null) {
            this.starredOnly = !this.starredOnly;
            binding.emptyTextView.setText(getString(this.starredOnly ? R.string.no_starred : R.string.no_history));
            adapter.setStarredMode(this.starredOnly);
            binding.selectionLayout.setVisibility(View.GONE);
            binding.fabButton.show();
            this.loadItems();
            this.resetItems();
            this.refreshView();
        }
    }
}
