/*
 * Drives the photo translation screen under Robolectric with native graphics. Each test feeds in a
 * PNG drawn on the fly, handed back as the gallery's result, and then checks both what the screen
 * shows and what the database stores. A server started once for the class answers the vision URL,
 * which every test points at through a system property; one test points it at a closed port so the
 * text is read on the device instead. The helpers build on each other: image writes the file,
 * launchWith starts the activity and returns the image as the picked one, translate also presses
 * translate and waits, and waitFor pumps the main looper and redraws until a condition holds.
 * Language and premium state live in shared stores, so the setup resets both before each test.
 */
package solmenia.app.translatez.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageActivity;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Flash;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import app.core.DatabaseManager;
import app.core.ModelPrefs;
import app.core.ToggleStore;
import app.enums.LanguageDirection;
import app.model.HistoryItem;
import app.model.LanguageSelection;
import app.model.Place;
import core.TranslateQuota;
import labels.PaintLabelView;
import labels.TextLabelView;
import solmenia.app.translatez.R;
import solmenia.app.translatez.application.MainApplication;
import standin.StandInServer;
import start.DecodingMedia;

/**
 * Native graphics makes the text drawn into the test bitmaps and views really render, and the
 * DecodingMedia shadow decodes the picked file instead of answering with an empty bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DecodingMedia.class)
public class PhotoTranslateActivityTest {
    /**
     * Static because it is started once in startServer and stopped once in stopServer, shared by
     * all tests of the class.
     */
    private static StandInServer server;
    /**
     * The same store the activity writes to, read back by the tests to check saved records and
     * counts.
     */
    private final DatabaseManager db = DatabaseManager.getInstance();
    /**
     * Kept so a test can recreate the activity; the activity field must be read again from it
     * afterwards.
     */
    private ActivityController<PhotoTranslateActivity> controller;
    private PhotoTranslateActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void translateToSpanishWithoutPremium() {
        // Spanish as target is what makes the expected texts "Hola Mundo" and "Buenos días" hold
        // in every test.
        db.saveLanguage(new LanguageSelection(db.findLanguageByKey("es").getId(), LanguageDirection.TO.toString()));
        // the store keeps an earlier test's premium in memory
        ToggleStore.getInstance().setEnabled(false);
        // System properties outlive a test, so this undoes a test that pointed the vision URL at a
        // closed port.
        System.setProperty(StandInServer.VISION_URL, server.properties().get(StandInServer.VISION_URL));
    }

    /**
     * Each round sleeps 10 ms of real time so worker threads can progress, advances the main
     * looper by 10 ms to run what they posted, and draws the window. At most 3000 rounds, so a
     * condition that never holds fails the final assert after at least 30 s of sleep.
     */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // the screen is drawn, as a display would
            View screen = activity.getWindow().getDecorView();
            // The drawn bitmap is thrown away; only the draw pass matters, because some views act
            // when they are drawn.
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Idling after the click runs whatever the click handler posted before the next assertion
     * reads the screen.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The label view over the result is the first child of resultsLayout; null means nothing is
     * shown, which the back tests rely on.
     */
    private View overlay() {
        ViewGroup results = activity.findViewById(R.id.resultsLayout);
        return results.getChildCount() > 0 ? results.getChildAt(0) : null;
    }

    /** A white image with the lines printed on it, as a gallery would hand it over. */
    private static Uri image(String... lines) throws IOException {
        // Height grows by 100 px per line and baseline i sits at 150 + 100·i. Four lines give an
        // 800×600 image with baselines 150, 250, 350 and 450. No lines give a blank 800×200 image.
        Bitmap bitmap = Bitmap.createBitmap(800, 200 + 100 * lines.length, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(56);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 100, 150 + 100 * i, paint);
        }
        // A file Uri in a temp file matches what a gallery result carries as its data.
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Starts the screen as the app does, and picks the image from the gallery. */
    private void launchWith(Uri image) {
        controller = Robolectric.buildActivity(PhotoTranslateActivity.class).setup();
        activity = controller.get();
        click(R.id.galleryButton);
        // The gallery button must start ACTION_GET_CONTENT; receiveResult then delivers the Uri as
        // if the user had picked it.
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(image));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the image, translates it and waits for the shown and saved result. */
    private void translate(Uri image) throws Exception {
        launchWith(image);
        click(R.id.translateButton);
        // Done means the record is set and the bottom result bar is visible, so the translation
        // has been both shown and saved.
        waitFor(() -> activity.currentRecord != null && activity.findViewById(R.id.resultBottomLayout).isShown());
    }

    /** Each text is where it was printed: the first line's baseline at 150, the fourth's at 450. */
    private static void assertPlaces(List<Place> places) {
        // The two empty lines between the texts leave a 300 px gap, and exactly two places are
        // expected. At a text size of 56, (250,135) lies inside the glyphs above baseline 150, and
        // (250,435) inside those above baseline 450.
        assertEquals(2, places.size());
        assertEquals("Hola Mundo", places.get(0).getAddress());
        assertTrue(places.get(0).getBounds().containsPoint(new Point(250, 135)));
        assertFalse(places.get(0).getBounds().containsPoint(new Point(250, 435)));
        assertEquals("Buenos días", places.get(1).getAddress());
        assertTrue(places.get(1).getBounds().containsPoint(new Point(250, 435)));
    }

    @Test
    public void pickedImageIsReadOnTheDeviceWhenTheCloudFailsInBlocksThenInLines() throws Exception {
        // nothing listens there
        System.setProperty(StandInServer.VISION_URL, "http://127.0.0.1:1/");
        translate(image("Hello world"));
        // A null cloud response shows that the result came from the device reader.
        assertNull(MainApplication.getInstance().lastCloudResponse);
        assertTrue(overlay() instanceof TextLabelView);
        assertEquals(View.GONE, activity.findViewById(R.id.loadingLayout).getVisibility());
        HistoryItem saved = db.findHistoryItem(activity.currentRecord.getId());
        assertEquals("Hello world", saved.getBlockItems().get(0).getName());
        assertEquals("Hola Mundo", saved.getBlockItems().get(0).getAddress());

        // Line mode is shown with a PaintLabelView, while block mode uses a TextLabelView.
        click(R.id.lineRadioButton);
        waitFor(() -> overlay() instanceof PaintLabelView);
        // the lines go to the same record
        waitFor(() -> db.findHistoryItem(saved.getId()).getLineItems() != null);
        assertEquals("Hola Mundo", db.findHistoryItem(saved.getId()).getLineItems().get(0).getAddress());
        // Still one history item: the line results are added to the existing record, not saved as
        // a new one.
        assertEquals(1, db.getHistoryItems(false).size());
    }

    @Test
    public void cloudTextIsTranslatedInBlocksAndInLinesAtTheirPlaces() throws Exception {
        // Four lines, two of them empty, produce the 800×600 image whose positions assertPlaces
        // checks.
        translate(image("Hello world", "", "", "Good morning"));
        assertNotNull(MainApplication.getInstance().lastCloudResponse);
        String id = activity.currentRecord.getId();
        assertPlaces(db.findHistoryItem(id).getBlockItems());
        click(R.id.lineRadioButton);
        // Waits for both the overlay and the saved lines, so neither assertion reads before its
        // data is there.
        waitFor(() -> overlay() instanceof PaintLabelView && db.findHistoryItem(id).getLineItems() != null);
        assertPlaces(db.findHistoryItem(id).getLineItems());
    }

    @Test
    public void cropResultReplacesTheImageAndRunsAgain() throws Exception {
        translate(image("Hello world"));
        click(R.id.textListButton);
        // The neutral button of the text list dialog is the one that starts the crop activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // declared, with a theme that has the action bar its crop button sits in
        assertEquals(androidx.appcompat.R.style.Base_Theme_AppCompat,
                crop.resolveActivityInfo(activity.getPackageManager(), 0).theme);

        // The result is built with the new image's Uri and otherwise empty values, as a finished
        // crop would hand it back.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT,
                new CropImage.ActivityResult(null, image("Good morning"), null, new float[8], null, 0, null, 1)));
        // Two records: the cropped image is translated again into a new history item, not into the
        // old one.
        waitFor(() -> db.getHistoryItems(false).size() == 2 && activity.currentRecord != null);
        assertEquals("Good morning", db.findHistoryItem(activity.currentRecord.getId()).getBlockItems().get(0).getName());
    }

    @Test
    public void flashToggleSwitchesIconAndMode() {
        activity = Robolectric.buildActivity(PhotoTranslateActivity.class).setup().get();
        ImageView flash = activity.findViewById(R.id.flashImageView);
        assertEquals(R.drawable.ic_flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());
        click(R.id.flashImageView);
        assertEquals(R.drawable.ic_flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
        assertEquals(Flash.ON, ((CameraView) activity.findViewById(R.id.cameraView)).getFlash());
        click(R.id.flashImageView);
        assertEquals(R.drawable.ic_flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());
        assertEquals(Flash.OFF, ((CameraView) activity.findViewById(R.id.cameraView)).getFlash());
    }

    @Test
    public void savedResultIsStarredAndOpensFromHistory() throws Exception {
        translate(image("Hello world"));
        click(R.id.starImageView);
        // Starring is saved asynchronously, so the test waits until the starred list holds the
        // record.
        waitFor(() -> db.getHistoryItems(true).size() == 1);
        assertEquals(R.drawable.ic_star, shadowOf(((ImageView) activity.findViewById(R.id.starImageView))
                .getDrawable()).getCreatedFromResId());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity only starts an intent; the record activity is then built from that exact
        // intent.
        main.openHistoryItem(activity.currentRecord.getId());
        Intent open = shadowOf(main).getNextStartedActivity();
        Activity record = Robolectric.buildActivity(HistoryRecordActivity.class, open).setup().get();
        // the labels are drawn over the record's white image, dimmed, not over the black screen
        View screen = record.findViewById(android.R.id.content);
        Bitmap shown = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shown));
        // White (0xff) dimmed to about half gives a red of 0x7f ± 1 at the centre; a black
        // background would give nearly 0.
        assertEquals(0x7f, Color.red(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)), 1);
        assertTrue(((ViewGroup) ((ViewGroup) screen).getChildAt(0)).getChildAt(1) instanceof TextLabelView);
    }

    @Test
    public void newTargetLanguageFromAPopupRunsTheTranslationOnce() throws Exception {
        translate(image("Hello world"));
        // The usage count before the popup; the final check expects exactly one more use.
        int used = ModelPrefs.getUsageCount();
        // a long press on the label opens its popup, whose action asks for another target
        View label = overlay();
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, and 600 ms of looper time with no ACTION_UP passes the long
        // press timeout.
        label.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                label.getWidth() / 2f, label.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        // The picker must be asked for a target (TO) language.
        assertEquals(LanguageDirection.TO, picker.getSerializableExtra("type_language_extra"));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra("language_id_extra", db.findLanguageByKey("es").getId())
                .putExtra("type_language_extra", LanguageDirection.TO));
        waitFor(() -> db.getHistoryItems(false).size() == 2 && activity.currentRecord != null);
        // One more use, not two: choosing the target runs the translation a single time.
        assertEquals(used + 1, ModelPrefs.getUsageCount());
    }

    @Test
    public void reachedDailyQuotaShowsItsDialog() throws Exception {
        launchWith(image("Hello world"));
        // Using up the free limit beforehand makes the next translate press hit the quota.
        for (int i = 0; i < TranslateQuota.getInstance().getFreeLimit(); i++) {
            ModelPrefs.incrementUsage();
        }
        click(R.id.translateButton);
        // Checked right after the click with no waiting, so the quota dialog appears without any
        // detection running.
        assertEquals(activity.getString(R.string.quota_reached, TranslateQuota.getInstance().getFreeLimit()),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingLayout).getVisibility());
    }

    @Test
    public void imageWithoutTextShowsTheNoTextState() throws Exception {
        // No lines, so the picked image is a blank white 800×200 PNG.
        launchWith(image());
        click(R.id.translateButton);
        waitFor(() -> activity.findViewById(R.id.noTextLayout).isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingLayout).getVisibility());
    }

    @Test
    public void backDuringDetectionReturnsToTheEditState() throws Exception {
        launchWith(image("Hello world"));
        click(R.id.translateButton);
        // Detection is still running right after the click, which is why the loading layout is
        // visible here.
        assertTrue(activity.findViewById(R.id.loadingLayout).isShown());
        activity.onBackPressed();
        assertTrue(activity.findViewById(R.id.actionLayout).isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingLayout).getVisibility());
        // the detection that was under way shows nothing
        long end = System.currentTimeMillis() + 2000;
        // The time condition turns true after 2 s, so waitFor serves only to pump the looper while
        // a late detection result could arrive.
        waitFor(() -> System.currentTimeMillis() > end);
        assertTrue(activity.findViewById(R.id.actionLayout).isShown());
        assertEquals(null, overlay());
    }

    @Test
    public void backWhileTheImageIsErasedShowsNothing() throws Exception {
        launchWith(image("Hello world"));
        click(R.id.translateButton);
        // the cloud answer is in, and the text is being erased from the image on a worker thread
        waitFor(() -> MainApplication.getInstance().lastCloudResponse != null);
        activity.onBackPressed();
        long end = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(View.GONE, activity.findViewById(R.id.translatedImageLayout).getVisibility());
        assertEquals(null, overlay());
    }

    @Test
    public void imageThatCannotBeReadSurvivesARotation() throws Exception {
        File file = File.createTempFile("photo", ".png");
        // A text file named .png cannot be decoded as an image.
        Files.writeString(file.toPath(), "not an image");
        launchWith(Uri.fromFile(file));
        // recreate rebuilds the activity as a rotation does; the camera must stay hidden on the
        // rebuilt screen.
        controller.recreate();
        activity = controller.get();
        assertEquals(View.GONE, activity.findViewById(R.id.cameraView).getVisibility());
    }
}
