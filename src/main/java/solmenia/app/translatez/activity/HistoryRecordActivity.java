package solmenia.app.translatez.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

import java.util.List;

import app.core.DatabaseManager;
import app.model.Place;
import app.model.TextBlockItem;
import labels.TextLabelView;
import listeners.OnLabelTouchListener;
import ui.ImagePreviewView;

/**
 * A saved photo translation: the record's image, its text-erased copy when it has one, with its
 * translated blocks, or its lines when it has no blocks, drawn over it as on the photo screen. A
 * long press on a text shows it with its translation.
 */
public class HistoryRecordActivity extends BaseTranslateActivity {
    public static final String EXTRA_ID = "history_item_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id must name a stored record; a null record throws on the next line.
        currentRecord = DatabaseManager.getInstance().findHistoryItem(getIntent().getStringExtra(EXTRA_ID));
        // Blocks are used when the record has them, and lines are the fallback.
        blockMode = currentRecord.getBlockItems() != null;
        List<Place> items = blockMode ? currentRecord.getBlockItems() : currentRecord.getLineItems();
        Bitmap original = BitmapFactory.decodeFile(currentRecord.getFilePath());
        String translatedPath = currentRecord.getTranslatedFilePath();
        FrameLayout screen = new FrameLayout(this);
        screen.setBackgroundColor(Color.BLACK);
        // Added first, so the FrameLayout draws the labels above the image.
        screen.addView(new ImagePreviewView(this,
                translatedPath != null ? BitmapFactory.decodeFile(translatedPath) : original));
        // The labels are laid out against the original image even when the erased copy is shown.
        // Nothing needs doing after each draw.
        TextLabelView view = new TextLabelView(this, original, items, () -> { });
        // dimmed as the photo screen's results, so that the white labels can be read
        view.setBackgroundColor(0x80000000);
        view.setOnViewTouchedListener(new OnLabelTouchListener() {
            @Override
            public void onItemTouched(String name, String address, String note, boolean found) {
                if (found) {
                    // name, address and note become the popup's source, translation and title.
                    showTranslationPopup(name, address, note);
                }
            }

            @Override
            public void onLabelClicked(TextBlockItem label) {
            }
        });
        screen.addView(view);
        setContentView(screen);
    }
}
