/*
 * Inflates the list layout and holds its root FrameLayout, the RecyclerView and the view shown
 * when the list is empty, each found once by id.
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
 * View binding of layout fragment_list.xml.
 */
public final class FragmentListBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final RecyclerView recyclerView;
    public final View emptyView;

    private FragmentListBinding(View root) {
        rootView = (FrameLayout) root;
        recyclerView = root.findViewById(R.id.recyclerView);
        emptyView = root.findViewById(R.id.emptyView);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static FragmentListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attaching is done by addView after inflation rather than by the inflater, so a false
        // flag allows a null parent while a true one needs a real one.
        View root = inflater.inflate(R.layout.fragment_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentListBinding(root);
    }
}
