package solmenia.app.translatez.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import app.core.DialogHelper;
import app.enums.LanguageDirection;
import app.model.HistoryItem;
import app.model.Place;
import solmenia.app.translatez.R;

/**
 * What the photo screens share: the views the subclass hands in, the record being shown, the
 * language picker, the gallery, the premium dialog and the popups of the recognised texts. The
 * subclass answers the hooks.
 */
public abstract class BaseTranslateActivity extends AppCompatActivity {
    /**
     * onActivityResult routes this code to onUriPicked, so subclasses must not use 3 for their own
     * requests.
     */
    private static final int REQUEST_GALLERY = 3;
    /**
     * Must match the "open_history" extra read by MainActivity.handleIntent.
     */
    private static final String EXTRA_OPEN_HISTORY = "open_history";

    protected View bottomBar;
    protected View topBar;
    protected ViewGroup resultsContainer;
    // The image under the overlays
    protected ImageView overlayContainer;
    protected View topInsetView;
    protected ViewGroup translatedImageContainer;
    protected HistoryItem currentRecord;
    protected boolean blockMode = true;
    protected boolean resultsVisible;
    private Bitmap shownBitmap;

    protected void displayBitmap(Bitmap bitmap) {
        // Called on every draw of the line overlay: setting the same bitmap again would redraw it
        if (bitmap != shownBitmap) {
            shownBitmap = bitmap;
            overlayContainer.setImageBitmap(bitmap);
        }
    }

    /**
     * The choice comes back to onActivityResult with the request code and the picker's extras.
     */
    protected void openLanguagePicker(String languageId, LanguageDirection direction, int requestCode, boolean flag) {
        startActivityForResult(new Intent(this, LanguagePickerActivity.class)
                .putExtra(LanguagePickerActivity.EXTRA_LANGUAGE_ID, languageId)
                .putExtra(LanguagePickerActivity.EXTRA_DIRECTION, direction), requestCode);
    }

    protected void openGallery() {
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY);
    }

    /**
     * The recognised texts of the current record with their translations, blocks or lines as the
     * mode is; from there the image can be cropped again.
     */
    protected void openTextBlocks() {
        if (currentRecord == null) {
            return;
        }
        // The list for the current mode must be non-null. Each item's name and address are shown
        // as the text and its translation.
        List<Place> items = blockMode ? currentRecord.getBlockItems() : currentRecord.getLineItems();
        StringBuilder text = new StringBuilder();
        for (Place item : items) {
            // Two items a/b and c/d give "a\nb\n\nc\nd\n\n", which trim turns into "a\nb\n\nc\nd".
            text.append(item.getName()).append("\n").append(item.getAddress()).append("\n\n");
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.recognized_texts)
                .setMessage(text.toString().trim())
                .setPositiveButton(R.string.ok, null)
                .setNeutralButton(R.string.crop, (dialog, which) -> onCropRequested())
                .show();
    }

    protected void openSavedTranslations() {
        // With CLEAR_TOP and SINGLE_TOP, a running MainActivity is brought forward, the activities
        // above it are closed, and the extra arrives through onNewIntent.
        startActivity(new Intent(this, MainActivity.class)
                .putExtra(EXTRA_OPEN_HISTORY, true)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    protected void showPremium(boolean fromStart) {
        DialogHelper.getInstance().showAlertDialog(this, getString(R.string.premium_title),
                getString(R.string.premium_message), getString(R.string.ok), null, null);
    }

    /**
     * One recognised text and its translation; detail is the detected language, when known.
     */
    protected void showTranslationPopup(String source, String translation, String detail) {
        new AlertDialog.Builder(this)
                .setTitle(detail)
                .setMessage(source + "\n\n" + translation)
                .setPositiveButton(R.string.ok, null)
                .setNeutralButton(R.string.translate_to_another, (dialog, which) -> onRetranslateRequested())
                .show();
    }

    /**
     * These hooks do nothing unless a subclass overrides them.
     */
    protected void onRetranslateRequested() {
    }

    protected void onCropRequested() {
    }

    protected void onUriPicked(Uri uri) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful gallery pick with a Uri is handled. Subclasses overriding this must
        // call super for the gallery to keep working.
        if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK && data != null && data.getData() != null) {
            onUriPicked(data.getData());
        }
    }
}
