/*
 * Lists Bookmark records, the kind BaseTranslationFragment inserts when starring, for one input
 * mode chosen by the boolean argument from_tab_text_extra. It loads them from the database in
 * onCreate, shows them through a TranslationAdapter, and supports host-driven multi-selection and
 * bulk deletion. The host must implement BookmarkListener and is told of clicks, selection changes
 * and whether entries remain, always with false identifying this list.
 */
package app.translate;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.core.DatabaseManager;

import app.model.Bookmark;

import adapters.TranslationAdapter;

import databinding.FragmentListBinding;

import app.enums.InputMode;

import java.util.ArrayList;

import listeners.BookmarkListener;

public class HistoryListFragment extends BaseFragment {
    /**
     * True selects text-mode translations and false voice; replaced from the arguments in
     * onCreate.
     */
    private boolean textTab = true;
    private TranslationAdapter adapter;
    /**
     * Raw list; every cast below assumes each element is a Bookmark.
     */
    private ArrayList items;
    private BookmarkListener listener;
    private FragmentListBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null; a missing key gives false, meaning voice.
        this.textTab = this.getArguments().getBoolean("from_tab_text_extra");
        // Loads before the view exists so setupRecycler and updateEmptyView always find a list.
        this.loadItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = FragmentListBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.setupRecycler();
        this.updateEmptyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    private void loadItems() {
        InputMode inputMode = this.textTab ? InputMode.text : InputMode.voice;
        this.items = DatabaseManager.getInstance().getTranslationsByType(inputMode.toString());
    }

    public void setSelectionMode(boolean checkbox) {
        // Turning selection off clears every done flag; turning it on leaves flags as they are.
        if (!checkbox) {
            for (Bookmark bookmark : (ArrayList<Bookmark>)this.items) {
                bookmark.setDone(false);
            }
        }
        this.adapter.setSelectionMode(checkbox);
        adapter.notifyDataSetChanged();
    }

    public void deleteSelected() {
        // Gathers done entries, deletes them from the database, removes them from the in-memory
        // list, then reports the remaining count.
        ArrayList selectedItems = new ArrayList();
        for (Bookmark entry : (ArrayList<Bookmark>)items) {
            if (entry.isDone()) {
                selectedItems.add(entry);
            }
        }
        DatabaseManager.getInstance().deleteTranslations(selectedItems);
        this.items.removeAll(selectedItems);
        this.updateEmptyView();
    }

    public boolean hasItems() {
        // Null-safe, so it can be asked before loadItems has run.
        return this.items != null && this.items.size() > 0;
    }

    public boolean hasSelectedItems() {
        // Returns at the first done entry; an empty list gives false.
        for (Bookmark entry : (ArrayList<Bookmark>)this.items) {
            if (entry.isDone()) {
                return true;
            }
        }
        return false;
    }

    public void selectAll() {
        for (Bookmark entry : (ArrayList<Bookmark>)this.items) {
            entry.setDone(true);
        }
        this.adapter.notifyDataSetChanged();
    }

    private void setupRecycler() {
        this.binding.recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        this.adapter = new TranslationAdapter(this.getContext(), this.items);
        this.binding.recyclerView.setAdapter(this.adapter);
        this.adapter.setListener(new TranslationAdapter.TranslationAdapterListener() {
            @Override
            public void onItemClick(int position) {
                // Opens by database id; false tells the host the item comes from this list rather
                // than BookmarkFragment.
                Bookmark bookmark = (Bookmark)items.get(position);
                if (listener != null)
                    listener.openItem(bookmark.getId(), false);
            }
            @Override
            public void onSelectionChanged() {
                if (listener != null) {
                    listener.onSelectionChanged();
                }
            }
        });
    }

    private void updateEmptyView() {
        // The empty view shows only at zero items, and the host learns whether any remain.
        this.binding.emptyView.setVisibility(this.items.size() == 0 ? View.VISIBLE : View.GONE);
        if (this.listener != null)
            this.listener.onItemsChanged(this.items.size() > 0, false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Fails the attach if the host does not implement BookmarkListener.
        if (context instanceof BookmarkListener) {
            this.listener = (BookmarkListener)context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnBookmarkFragmentListener");
        }
    }
}
