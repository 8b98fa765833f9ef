/*
 * Inflates the two-panel layout and holds its views: one input editor with its layout and clear
 * button, then matching left and right sets of text, language label, action and secondary buttons,
 * loader, mic button and language button. Every field is looked up once by id in the constructor
 * and never changes afterwards. The root must be a FrameLayout. MainActivity's back handling finds
 * the editor by the same inputEditText id to close it while it is shown.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.wang.avi.AVLoadingIndicatorView;

import solmenia.app.translatez.R;

/**
 * View binding of layout fragment_translate.xml, the voice screen's two panels.
 */
public final class FragmentTranslateBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final EditText inputEditText;
    public final View editLayout;
    public final View clearButton;
    /**
     * Fields from here on come in left and right pairs, one per panel, each found under an id of
     * the same name.
     */
    public final TextView leftText;
    public final TextView rightText;
    public final TextView leftLangLabel;
    public final TextView rightLangLabel;
    public final ImageButton leftActionButton;
    public final ImageButton rightActionButton;
    public final ImageButton leftSecondaryButton;
    public final ImageButton rightSecondaryButton;
    public final AVLoadingIndicatorView leftLoader;
    public final AVLoadingIndicatorView rightLoader;
    public final View leftMicButton;
    public final View rightMicButton;
    /**
     * The two language buttons are typed as ViewGroup, so the views under these ids must be
     * containers or the implicit cast in the constructor throws ClassCastException.
     */
    public final ViewGroup leftLanguageButton;
    public final ViewGroup rightLanguageButton;

    private FragmentTranslateBinding(View root) {
        rootView = (FrameLayout) root;
        inputEditText = root.findViewById(R.id.inputEditText);
        editLayout = root.findViewById(R.id.editLayout);
        clearButton = root.findViewById(R.id.clearButton);
        leftText = root.findViewById(R.id.leftText);
        rightText = root.findViewById(R.id.rightText);
        leftLangLabel = root.findViewById(R.id.leftLangLabel);
        rightLangLabel = root.findViewById(R.id.rightLangLabel);
        leftActionButton = root.findViewById(R.id.leftActionButton);
        rightActionButton = root.findViewById(R.id.rightActionButton);
        leftSecondaryButton = root.findViewById(R.id.leftSecondaryButton);
        rightSecondaryButton = root.findViewById(R.id.rightSecondaryButton);
        leftLoader = root.findViewById(R.id.leftLoader);
        rightLoader = root.findViewById(R.id.rightLoader);
        leftMicButton = root.findViewById(R.id.leftMicButton);
        rightMicButton = root.findViewById(R.id.rightMicButton);
        leftLanguageButton = root.findViewById(R.id.leftLanguageButton);
        rightLanguageButton = root.findViewById(R.id.rightLanguageButton);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static FragmentTranslateBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Parent only supplies layout params here; addView attaches the root when asked, so
        // attachToParent true with a null parent throws.
        View root = inflater.inflate(R.layout.fragment_translate, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentTranslateBinding(root);
    }
}
