/*
 * Inflates the photo screen's layout and holds the views its activity switches between: the camera
 * preview, the zoomable image with the translated image and result layouts, the loading and
 * no-text states, the top and language bars, the radio group with its block button, and the
 * control, edit, action and result bars. Every field is found once by id in the constructor and
 * stays fixed for the binding's life. The two inflate methods differ only in whether a parent is
 * given.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.otaliastudios.cameraview.CameraView;

import solmenia.app.translatez.R;
import ui.ZoomLayout;

/**
 * View binding of layout photo_translate.xml, the photo screen.
 */
public final class PhotoTranslateBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final ImageView overlayLayout;
    public final CameraView cameraView;
    public final ZoomLayout imageZoomLayout;
    public final LinearLayout imageContainer;
    public final LinearLayout translatedImageLayout;
    public final LinearLayout resultsLayout;
    public final View loadingLayout;
    public final LinearProgressIndicator progressIndicator;
    public final View noTextLayout;
    public final View headerLayout;
    public final View topBarLayout;
    public final ImageView flashImageView;
    public final View languageBarLayout;
    public final TextView sourceLanguageTextView;
    public final TextView targetLanguageTextView;
    public final RadioGroup typeRadioGroup;
    public final RadioButton blockRadioButton;
    public final View cameraControlsLayout;
    public final View editToolsLayout;
    public final View actionLayout;
    public final View resultBottomLayout;
    public final ImageView starImageView;

    /**
     * Each lookup returns null for an id the layout lacks, so a field is null only if
     * photo_translate.xml has no view under that id.
     */
    private PhotoTranslateBinding(View root) {
        // The root must be a FrameLayout; getRoot returns it with that type.
        rootView = (FrameLayout) root;
        overlayLayout = root.findViewById(R.id.overlayLayout);
        cameraView = root.findViewById(R.id.cameraView);
        imageZoomLayout = root.findViewById(R.id.imageZoomLayout);
        imageContainer = root.findViewById(R.id.imageContainer);
        translatedImageLayout = root.findViewById(R.id.translatedImageLayout);
        resultsLayout = root.findViewById(R.id.resultsLayout);
        loadingLayout = root.findViewById(R.id.loadingLayout);
        progressIndicator = root.findViewById(R.id.progressIndicator);
        noTextLayout = root.findViewById(R.id.noTextLayout);
        headerLayout = root.findViewById(R.id.headerLayout);
        topBarLayout = root.findViewById(R.id.topBarLayout);
        flashImageView = root.findViewById(R.id.flashImageView);
        languageBarLayout = root.findViewById(R.id.languageBarLayout);
        sourceLanguageTextView = root.findViewById(R.id.sourceLanguageTextView);
        targetLanguageTextView = root.findViewById(R.id.targetLanguageTextView);
        typeRadioGroup = root.findViewById(R.id.typeRadioGroup);
        blockRadioButton = root.findViewById(R.id.blockRadioButton);
        cameraControlsLayout = root.findViewById(R.id.cameraControlsLayout);
        editToolsLayout = root.findViewById(R.id.editToolsLayout);
        actionLayout = root.findViewById(R.id.actionLayout);
        resultBottomLayout = root.findViewById(R.id.resultBottomLayout);
        starImageView = root.findViewById(R.id.starImageView);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent the inflater has nothing to build the root's layout params from, so the
     * root's layout_ attributes are dropped until it is added somewhere; attachToParent is false,
     * so addView is never called on null.
     */
    public static PhotoTranslateBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PhotoTranslateBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Parent is used for layout params only; the root is attached by addView, and only when
        // asked.
        View root = inflater.inflate(R.layout.photo_translate, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new PhotoTranslateBinding(root);
    }
}
