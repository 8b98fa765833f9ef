/*
 * Inflates the checkbox layout and keeps its root and its checkbox, each found once by id, so
 * callers use fields instead of lookups.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import solmenia.app.translatez.R;

/**
 * View binding of layout fragment_checkbox.xml.
 */
public final class FragmentCheckboxBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final CheckBox checkBox;

    private FragmentCheckboxBinding(View root) {
        rootView = (LinearLayout) root;
        checkBox = root.findViewById(R.id.checkBox);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentCheckboxBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false still uses parent for the root's layout params; the root is
        // added by hand only when asked, so attaching needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_checkbox, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentCheckboxBinding(root);
    }
}
