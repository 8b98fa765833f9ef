package solmenia.app.translatez.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.util.List;

import app.core.DatabaseManager;
import app.model.Place;
import app.model.TextBlockItem;
import labels.TextLabelView;
import listeners.OnLabelTouchListener;

/**
 * A saved photo translation: the record's image with its translated blocks, or its lines when it
 * has no blocks, drawn over it. A long press on a text shows it with its translation.
 */
public class HistoryRecordActivity extends BaseTranslateActivity {
    public static final String EXTRA_ID = "history_item_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentRecord = DatabaseManager.getInstance().findHistoryItem(getIntent().getStringExtra(EXTRA_ID));
        blockMode = currentRecord.getBlockItems() != null;
        List<Place> items = blockMode ? currentRecord.getBlockItems() : currentRecord.getLineItems();
        TextLabelView view = new TextLabelView(this, BitmapFactory.decodeFile(currentRecord.getFilePath()), items,
                () -> { });
        view.setOnViewTouchedListener(new OnLabelTouchListener() {
            @Override
            public void onItemTouched(String name, String address, String note, boolean found) {
                if (found) {
                    showTranslationPopup(name, address, note);
                }
            }

            @Override
            public void onLabelClicked(TextBlockItem label) {
            }
        });
        setContentView(view);
    }
}
