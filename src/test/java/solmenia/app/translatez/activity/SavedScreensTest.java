/*
 * Checks the main screen's saved lists under Robolectric: the photo history with its starred
 * toggle, swipe and multi-select deletion, the saved text and voice entries, and the settings
 * checkbox that posts a notification. Before each test two photo records are stored, first a
 * starred one and then a plain one, and MainActivity is built afterwards so its lists load both.
 * Rows are reached by laying out the RecyclerView at a fixed size so its view holders exist, and
 * dialogs are answered through the latest AlertDialog's buttons.
 */
package solmenia.app.translatez.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.core.DatabaseManager;
import app.model.Bookmark;
import app.model.Favorite;
import app.model.HistoryItem;
import app.translate.HistoryFragment;
import solmenia.app.translatez.R;

@RunWith(RobolectricTestRunner.class)
public class SavedScreensTest {
    /**
     * The same store the activity reads from, used both to seed data and to check what deletions
     * left.
     */
    private final DatabaseManager db = DatabaseManager.getInstance();
    private MainActivity activity;
    private HistoryItem starred;
    private HistoryItem plain;

    @Before
    public void savePhotos() throws InterruptedException {
        starred = new HistoryItem("English", "Spanish", null, null, "starred photo", null);
        db.insertHistoryItem(starred);
        // Starred right away, so the starred list holds exactly this one record.
        db.setStarred(starred, true);
        // The short pause keeps the two records' times apart; the history test expects the later,
        // plain one at row 0.
        Thread.sleep(5);
        plain = new HistoryItem("English", "Spanish", null, null, "plain photo", null);
        db.insertHistoryItem(plain);
        // Built after the inserts so the lists load both records when the activity starts.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView list(int container) {
        return activity.findViewById(container).findViewById(R.id.recyclerView);
    }

    /**
     * findViewHolderForAdapterPosition finds no holder for a row that was never laid out, so the
     * list is first measured and laid out at 720×1200.
     */
    private View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1200);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String rowText(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.text)).getText().toString();
    }

    private void answerDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /**
     * Up to 500 rounds of a 10 ms sleep plus a looper idle, about 5 s, before the final assert
     * fails.
     */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void historyShowsSavedPhotosAndTheToggleSwitchesToTheStarredOnes() {
        click(R.id.photosTab);
        RecyclerView history = list(R.id.fragmentContainer);
        assertEquals(2, history.getAdapter().getItemCount());
        assertEquals("plain photo", rowText(history, 0));
        // The toggle narrows the list to starred records and also switches the empty-state text to
        // the starred wording.
        click(R.id.listToggle);
        assertEquals(1, history.getAdapter().getItemCount());
        assertEquals("starred photo", rowText(history, 0));
        assertEquals(activity.getString(R.string.no_starred), ((TextView) activity.findViewById(R.id.emptyTextView)).getText());
    }

    @Test
    public void swipedRowComesBackOnCancelAndIsRemovedOnConfirm() throws InterruptedException {
        click(R.id.photosTab);
        HistoryFragment screen = (HistoryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        RecyclerView history = list(R.id.fragmentContainer);
        // Laying out the list first makes the holder at position 1, the starred record, exist for
        // the swipe.
        row(history, 1);
        // onSwiped is called directly instead of replaying a drag gesture.
        screen.onSwiped(history.findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT, 1);
        // Cancelling puts the swiped row back, so the count stays 2.
        answerDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, history.getAdapter().getItemCount());

        screen.onSwiped(history.findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT, 1);
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        // Confirming removes the row from the list. Because the record is starred, the database
        // keeps it and only clears its history flag, which happens asynchronously.
        assertEquals(1, history.getAdapter().getItemCount());
        // still starred, so only taken off the history list
        waitFor(() -> !db.findHistoryItem(starred.getId()).isHistory());
        assertTrue(db.findHistoryItem(starred.getId()).isStarred());
    }

    @Test
    public void selectAllAndDeleteEmptiesTheHistory() {
        click(R.id.photosTab);
        RecyclerView history = list(R.id.fragmentContainer);
        // A long click on a row starts selection mode, which shows the selection bar.
        row(history, 0).performLongClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.selectionLayout).getVisibility());
        click(R.id.selectAllButton);
        click(R.id.deleteButton);
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, history.getAdapter().getItemCount());
        assertTrue(db.getHistoryItems(false).isEmpty());
        // The plain record is gone from the database entirely, while the starred one stays in the
        // starred list.
        assertNull(db.findHistoryItem(plain.getId()));
        assertEquals(1, db.getHistoryItems(true).size());
    }

    @Test
    public void savedEntriesOpenIntoTheirScreen() {
        // The Favorite goes in with type "text" and the Bookmark with type "voice"; they show in
        // the recent and the starred list of the saved tab, respectively.
        db.insertTranslationEntry(new Favorite("Hello", "Hola", db.findLanguageByKey("en"), db.findLanguageByKey("es"), "text"));
        db.insertTranslation(new Bookmark("Good night", "Buenas noches", db.findLanguageByKey("en"),
                db.findLanguageByKey("es"), "voice"));

        click(R.id.savedTab);
        row(list(R.id.recentContainer), 0).performClick();
        idle();
        // Opening the recent entry shows its translation in the text screen.
        assertEquals("Hola", ((TextView) activity.findViewById(R.id.translatedTextView)).getText().toString());

        // The saved tab is opened again from the voice tab, and the starred voice entry shows its
        // two sides in leftText and rightText.
        click(R.id.voiceTab);
        click(R.id.savedTab);
        row(list(R.id.starredContainer), 0).performClick();
        idle();
        assertEquals("Good night", ((TextView) activity.findViewById(R.id.leftText)).getText().toString());
        assertEquals("Buenas noches", ((TextView) activity.findViewById(R.id.rightText)).getText().toString());
    }

    @Test
    public void selectedSavedEntriesAreDeleted() {
        db.insertTranslationEntry(new Favorite("Hello", "Hola", db.findLanguageByKey("en"), db.findLanguageByKey("es"), "text"));
        click(R.id.savedTab);
        // The delete button is hidden until select mode starts, and stays disabled until a row is
        // chosen.
        assertEquals(View.GONE, activity.findViewById(R.id.listDeleteButton).getVisibility());
        click(R.id.listSelectButton);
        assertFalse(activity.findViewById(R.id.listDeleteButton).isEnabled());
        row(list(R.id.recentContainer), 0).performClick();
        idle();
        assertTrue(activity.findViewById(R.id.listDeleteButton).isEnabled());
        click(R.id.listDeleteButton);
        // After deletion no "text" entry is left, and the recent list shows its empty view.
        assertNull(db.findLatestTranslationEntry("text"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recentContainer).findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void settingsCheckboxPostsAndCancelsTheNotification() {
        click(R.id.settingsButton);
        CheckBox checkBox = ShadowDialog.getLatestDialog().findViewById(R.id.checkBox);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first click posts one notification and the second click cancels it.
        checkBox.performClick();
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        checkBox.performClick();
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }
}
