/*
 * Base for translation screens. Subclasses supply the current source and target texts and
 * languages through four abstract getters. This class uses them to save entries, to add or remove
 * a matching Bookmark in the database, and to tell the host activity how to draw its star button.
 * The host must implement FragmentListener; it is held from onAttach until onDetach, so every call
 * on it first checks for null. The inputMode field is dereferenced by both the starring and the
 * star-state code, so it must be non-null before either runs.
 */
package app.translate;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;

import solmenia.app.translatez.application.MainApplication;

import app.core.DatabaseManager;
import app.core.DialogHelper;
import app.core.ToggleStore;

import app.model.Bookmark;
import app.model.Favorite;
import app.model.Language;

import app.enums.InputMode;

import listeners.FragmentListener;

public abstract class BaseTranslationFragment extends BaseFragment {
    /**
     * When true, updateStarState reports the star button as disabled even if both texts are
     * present.
     */
    protected boolean saveDisabled = false;
    /**
     * Host activity, set in onAttach and cleared in onDetach, so it is null outside that window.
     */
    protected FragmentListener listener;
    /**
     * Not assigned in this class; its toString() is stored with each Bookmark and is part of every
     * lookup key.
     */
    protected InputMode inputMode;

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Does nothing when detached or when no view has focus, because the focused view's window
     * token is needed to close the keyboard.
     */
    void hideKeyboard() {
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Unlike starring, the mode string comes from the caller rather than from the inputMode field.
     */
    void saveHistory(String translateFrom, String translateTo, String inputMode) {
        Log.d("text", "saveHistory_now");
        Language langFrom = this.getSourceLanguage();
        Language langTo = this.getTargetLanguage();
        Favorite entry = new Favorite(translateFrom, translateTo, langFrom, langTo, inputMode);
        DatabaseManager.getInstance().insertTranslationEntry(entry);
    }

    void validateLanguages() {
        // getString, getContext and the dialog all need an attached host, so a detached fragment
        // exits here.
        if (!isAdded())
            return;

        // Enabled: a toast reports either success or the first unsupported language, source before
        // target. Disabled: a dialog whose confirm button asks the host to open the purchase
        // screen.
        if (ToggleStore.getInstance().isEnabled()) {
            if (this.getSourceLanguage().isSupported() && this.getTargetLanguage().isSupported()) {
                Toast.makeText(getContext(), getString(2131820829), Toast.LENGTH_SHORT).show();
            } else {
                // name the language that is not supported
                String abstractLanguageText = !this.getSourceLanguage().isSupported() ? this.getSourceLanguage().getName() : this.getTargetLanguage().getName();
                Toast.makeText(getContext(),
                        getString(2131820828, abstractLanguageText), Toast.LENGTH_SHORT).show();
            }
        } else {
            DialogHelper.getInstance().showAlertDialog(getContext(), getString(2131820830), getString(2131820831), getString(2131820929), getString(2131820618), new DialogHelper.DialogCallback() {
                @Override
                public void onConfirm() {
                    // The fragment may have detached while the dialog was open, which clears the
                    // listener.
                    if (BaseTranslationFragment.this.listener != null)
                        BaseTranslationFragment.this.listener.openPurchase();
                }
                @Override
                public void onCancel() {

                }
            });
        }
    }

    void showKeyboard(View view) {
        // getContext must be non-null here; unlike hideKeyboard, this method does not check.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    void starTranslation(String translateFrom, String translateTo) {
        // Toggles a Bookmark keyed by both texts, both language codes and the mode. If a match
        // exists it is deleted; otherwise one is inserted and logged. If either text is empty, the
        // database is left untouched.
        if (!translateFrom.equals("") && !translateTo.equals("")) {
            String langFrom = this.getSourceLanguage().getCode();
            String langTo = this.getTargetLanguage().getCode();
            Bookmark bookmark = DatabaseManager.getInstance().findTranslationByTexts(translateFrom, translateTo, langFrom, langTo, this.inputMode.toString());
            if (bookmark == null) {
                Bookmark tEntry = new Bookmark(translateFrom, translateTo, this.getSourceLanguage(), this.getTargetLanguage(),
                        this.inputMode.toString());
                DatabaseManager.getInstance().insertTranslation(tEntry);
                MainApplication.logEvent("starred_translation", 1.0F);
            } else {
                DatabaseManager.getInstance().deleteTranslation(bookmark);
            }
        }
        // Runs in every case, so the star button always reflects the database after a toggle
        // attempt.
        this.updateStarState();
    }

    public void updateStarState() {
        boolean enabled = false, selected = false;
        // The star is enabled only when both texts are non-empty and saving is allowed, and
        // selected only when a matching Bookmark exists. For example, source "hi" with an empty
        // target reports (false, false).
        if (!this.getSourceText().equals("") && !this.getTargetText().equals("") && !saveDisabled) {
            enabled = true;
            String sourceLanguage = this.getSourceLanguage().getCode();
            String targetLanguage = this.getTargetLanguage().getCode();
            Bookmark result = DatabaseManager.getInstance().findTranslationByTexts(this.getSourceText(), this.getTargetText(), sourceLanguage, targetLanguage, this.inputMode.toString());
            selected = result != null;
        }
        if (this.listener != null)
            this.listener.updateStarButton(enabled, selected);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Fails the attach with a RuntimeException if the host does not implement
        // FragmentListener.
        if (context instanceof FragmentListener) {
            this.listener = (FragmentListener)context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentListener");
        }
    }

    /**
     * The four getters below are the only source of texts and languages for saving and starring.
     */
    abstract String getSourceText();
    abstract String getTargetText();
    abstract Language getSourceLanguage();
    abstract Language getTargetLanguage();
}
