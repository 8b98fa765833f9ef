/*
 * Lists saved Favorite entries for one input mode, text or voice, chosen by the boolean argument
 * from_tab_text_extra. The host activity drives multi-selection and bulk deletion. Entries are
 * read from the database in onCreate, before any view exists, and that same list is passed to the
 * adapter in setupRecycler. The host must implement BookmarkListener and is told about item
 * clicks, selection changes and whether the list is empty.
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

import app.model.Favorite;

import adapters.BookmarkAdapter;

import databinding.FragmentBookmarkBinding;

import app.enums.InputMode;

import java.util.ArrayList;

import listeners.BookmarkListener;

public class BookmarkFragment extends BaseFragment {
    /**
     * True means text mode and false means voice; overwritten from the arguments in onCreate.
     */
    private boolean textTab = true;
    private BookmarkAdapter adapter;
    /**
     * Raw list; every cast below assumes each element is a Favorite.
     */
    private ArrayList items;
    private BookmarkListener listener;
    private FragmentBookmarkBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null. A missing key makes getBoolean return false, which
        // selects voice entries.
        this.textTab = this.getArguments().getBoolean("from_tab_text_extra");
        // Loading here guarantees items exists before onViewCreated builds the adapter and the
        // empty view.
        this.loadItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = FragmentBookmarkBinding.inflate(inflater, container, false);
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
        this.items = DatabaseManager.getInstance().getTranslationEntriesByType(inputMode.toString());
    }

    public void setSelectionMode(boolean checkbox) {
        // Leaving selection mode clears every done flag so the next selection starts empty;
        // entering it keeps existing flags.
        if (!checkbox) {
            for (Favorite entry : (ArrayList<Favorite>)this.items) {
                entry.setDone(false);
            }
        }
        this.adapter.setSelectionMode(checkbox);
        adapter.notifyDataSetChanged();
    }

    public void deleteSelected() {
        // Collects entries marked done, deletes them from the database, then from the in-memory
        // list. updateEmptyView then reports the new count to the host.
        ArrayList selectedItems = new ArrayList();
        for (Favorite entry : (ArrayList<Favorite>)items) {
            if (entry.isDone()) {
                selectedItems.add(entry);
            }
        }
        DatabaseManager.getInstance().deleteTranslationEntries(selectedItems);
        this.items.removeAll(selectedItems);
        this.updateEmptyView();
    }

    public boolean hasItems() {
        // Null-safe, so it can be asked before loadItems has run.
        return this.items != null && this.items.size() > 0;
    }

    public boolean hasSelectedItems() {
        for (Favorite entry : (ArrayList<Favorite>)this.items) {
            if (entry.isDone()) {
                return true;
            }
        }
        return false;
    }

    public void selectAll() {
        for (Favorite entry : (ArrayList<Favorite>)this.items) {
            entry.setDone(true);
        }
        this.adapter.notifyDataSetChanged();
    }

    private void setupRecycler() {
        this.binding.recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        this.adapter = new BookmarkAdapter(this.getContext(), this.items);
        this.binding.recyclerView.setAdapter(this.adapter);
        // Both callbacks check the listener, because the adapter can fire after onDetach cleared
        // it.
        this.adapter.setListener(new BookmarkAdapter.BookmarkAdapterListener() {
            @Override
            public void onItemClick(int position) {
                // Ignores positions outside the list. The true flag passed to openItem marks this
                // list; HistoryListFragment passes false.
                if (position >= 0 && position < items.size()) {
                    Favorite favorite = (Favorite)items.get(position);
                    if (listener != null)
                        listener.openItem(favorite.getId(), true);
                }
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
        // The host receives whether entries remain, with true identifying this list in the same
        // way as openItem.
        this.binding.emptyView.setVisibility(this.items.size() == 0 ? View.VISIBLE : View.GONE);
        if (this.listener != null)
            this.listener.onItemsChanged(this.items.size() > 0, true);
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
