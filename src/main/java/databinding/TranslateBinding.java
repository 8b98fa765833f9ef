/*
 * Inflates the text screen's layout and holds its editor, the source and translated texts, the two
 * language labels and buttons, the swap button, the result and edit layouts, the progress view,
 * the action buttons and the model layout. Each field is looked up once in the constructor.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import solmenia.app.translatez.R;

/**
 * View binding of layout translate.xml, the text screen.
 */
public final class TranslateBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final EditText inputEditText;
    public final TextView sourceTextView;
    public final TextView translatedTextView;
    public final TextView fromLanguageText;
    public final TextView toLanguageText;
    public final View editLayout;
    public final View resultLayout;
    public final View progressBar;
    public final ImageView swapButton;
    public final View fromLanguageButton;
    public final View toLanguageButton;
    public final View listenButton;
    public final View speakSourceButton;
    public final View pasteButton;
    public final View cancelButton;
    public final View shareButton;
    public final View copyButton;
    public final View speakTargetButton;
    public final View clearButton;
    public final ViewGroup modelLayout;

    private TranslateBinding(View root) {
        rootView = (FrameLayout) root;
        // MainActivity finds an editor by this id when back is pressed and hands it an editor
        // action while it is shown.
        inputEditText = root.findViewById(R.id.inputEditText);
        // Several fields are found under ids that differ from their own names: sourceTextView
        // under edit, swapButton under swapLanguages, the language buttons under fromLanguage and
        // toLanguage, listenButton under emotionsIcon, and the action buttons under speakSource,
        // paste, cancel, shareTarget, copyTarget, speakTarget and clear. Renaming a layout id
        // means changing the lookup here, not the field; MainActivity also clicks the view with id
        // edit when it is opened from the notification.
        sourceTextView = root.findViewById(R.id.edit);
        translatedTextView = root.findViewById(R.id.translatedTextView);
        fromLanguageText = root.findViewById(R.id.fromLanguageText);
        toLanguageText = root.findViewById(R.id.toLanguageText);
        editLayout = root.findViewById(R.id.editLayout);
        resultLayout = root.findViewById(R.id.resultLayout);
        progressBar = root.findViewById(R.id.progressBar);
        swapButton = root.findViewById(R.id.swapLanguages);
        fromLanguageButton = root.findViewById(R.id.fromLanguage);
        toLanguageButton = root.findViewById(R.id.toLanguage);
        listenButton = root.findViewById(R.id.emotionsIcon);
        speakSourceButton = root.findViewById(R.id.speakSource);
        pasteButton = root.findViewById(R.id.paste);
        cancelButton = root.findViewById(R.id.cancel);
        shareButton = root.findViewById(R.id.shareTarget);
        copyButton = root.findViewById(R.id.copyTarget);
        speakTargetButton = root.findViewById(R.id.speakTarget);
        clearButton = root.findViewById(R.id.clear);
        modelLayout = root.findViewById(R.id.modelLayout);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static TranslateBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.translate, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new TranslateBinding(root);
    }
}
