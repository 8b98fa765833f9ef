/*
 * Holds the views of fragment_bookmark: a FrameLayout root, a RecyclerView and an empty-state
 * view. Each is found once by id, so callers avoid repeated lookups.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import solmenia.app.translatez.R;

/**
 * View binding of layout fragment_bookmark.xml.
 */
public final class FragmentBookmarkBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final RecyclerView recyclerView;
    public final View emptyView;

    private FragmentBookmarkBinding(View root) {
        // The cast throws ClassCastException if the layout's root is not a FrameLayout.
        rootView = (FrameLayout) root;
        recyclerView = root.findViewById(R.id.recyclerView);
        emptyView = root.findViewById(R.id.emptyView);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static FragmentBookmarkBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching, then added to the parent only when asked. The parent must be
        // non-null in that case.
        View root = inflater.inflate(R.layout.fragment_bookmark, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentBookmarkBinding(root);
    }
}
