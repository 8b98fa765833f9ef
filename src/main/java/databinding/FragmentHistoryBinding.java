/*
 * Inflates the history layout and holds its root and the views inside it, each looked up once by
 * id in the constructor. Callers reach the list, the selection bar and its buttons, the floating
 * button and the empty-state text through the public fields. The root must be a FrameLayout for
 * the constructor's cast to pass.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import solmenia.app.translatez.R;

/**
 * View binding of layout fragment_history.xml.
 */
public final class FragmentHistoryBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final RecyclerView recyclerView;
    public final View selectionLayout;
    public final FloatingActionButton fabButton;
    public final View selectAllButton;
    public final View cancelButton;
    public final View deleteButton;
    public final TextView emptyTextView;

    /**
     * A view whose id is missing from the inflated layout leaves its field null, since
     * findViewById returns null for it.
     */
    private FragmentHistoryBinding(View root) {
        rootView = (FrameLayout) root;
        recyclerView = root.findViewById(R.id.recyclerView);
        selectionLayout = root.findViewById(R.id.selectionLayout);
        fabButton = root.findViewById(R.id.fabButton);
        selectAllButton = root.findViewById(R.id.selectAllButton);
        cancelButton = root.findViewById(R.id.cancelButton);
        deleteButton = root.findViewById(R.id.deleteButton);
        emptyTextView = root.findViewById(R.id.emptyTextView);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static FragmentHistoryBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The root gets its layout params from parent but is not attached there; it is added only
        // if attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_history, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentHistoryBinding(root);
    }
}
