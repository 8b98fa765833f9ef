/*
 * Drives MainActivity end to end under Robolectric. It covers text and voice translation, swapping
 * and picking languages, the favourite star, engine choice, the premium and offline dialogs, and
 * failures that arrive after a screen is left. StandInServer is started once for the class. Before
 * each test, Spanish is picked as the newest target and premium is switched off. Tests set
 * selections and preferences, launch, act through clicks and editor actions, then idle the main
 * looper or poll with waitFor until background work shows its result. follow builds the activities
 * that MainActivity starts, and handBack feeds their results back.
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
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import app.core.DatabaseManager;
import app.core.ModelPrefs;
import app.core.ToggleStore;
import app.enums.LanguageDirection;
import app.model.EngineType;
import app.model.Favorite;
import app.model.LanguageSelection;
import app.translate.TranslateFragment2;
import solmenia.app.translatez.R;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * One server is shared by all tests, started before the first and stopped after the last.
     */
    private static StandInServer server;
    private final DatabaseManager db = DatabaseManager.getInstance();
    /**
     * Kept so a test can drive lifecycle steps, such as pause and resume, on the launched
     * activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The intent follow last took. handBack needs it to deliver the result to the request that
     * started the activity.
     */
    private Intent started;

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
        // The expected answer "Hola Mundo" and the key es depend on Spanish being the newest
        // target.
        pick("es", LanguageDirection.TO);
        // the store keeps an earlier test's premium in memory
        ToggleStore.getInstance().setEnabled(false);
    }

    /**
     * Records the key as the newest selection for the direction; the key must name a language the
     * database holds.
     */
    private void pick(String key, LanguageDirection direction) {
        // selections are ordered by time: keep them apart
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        db.saveLanguage(new LanguageSelection(db.findLanguageByKey(key).getId(), direction.toString()));
    }

    private void launch() {
        // setup runs the activity through create, start and resume, so the screen is live before
        // the test acts.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Polls up to 1000 times at 10 ms, about 10 s, idling the main looper so results posted from
     * background threads run. It fails if the condition still does not hold.
     */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text and sends the Done editor action, which submits the input, then idles so the
     * submission's main-thread work runs.
     */
    private void type(String text) {
        EditText input = activity.findViewById(R.id.inputEditText);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The progress bar is hidden once the translation request has finished.
     */
    private void translateOnTextScreen(String text) throws InterruptedException {
        click(R.id.edit);
        type(text);
        waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    /**
     * Starts the app's activity that the last action asked for, as the system would.
     */
    private <T extends Activity> T follow(Class<T> screen) {
        // getNextStartedActivity takes the intent off the queue, so each started activity can be
        // followed once.
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // The started intent is passed on, so the new activity gets the extras the request
        // carried.
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private void handBack(Activity finished) {
        // The other activity must have finished itself before its result is handed back.
        assertTrue(finished.isFinishing());
        // receiveResult pairs the result with the stored request intent and runs the activity's
        // result handling.
        shadowOf(activity).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void translatesTypedTextAndSavesIt() throws InterruptedException {
        launch();
        translateOnTextScreen("Hello world");
        // After submitting, the editor is closed and the translation is shown.
        assertEquals("Hola Mundo", text(R.id.translatedTextView));
        assertEquals(View.GONE, activity.findViewById(R.id.editLayout).getVisibility());
        Favorite saved = db.findLatestTranslationEntry("text");
        // The saved text entry holds source text, translation, source key auto and target key es.
        // The last two come from getFolder and getBackupFolder.
        assertEquals(Arrays.asList("Hello world", "Hola Mundo", "auto", "es"), Arrays.asList(saved.getTitle(),
                saved.getUrl(), saved.getFolder().getKey(), saved.getBackupFolder().getKey()));
    }

    @Test
    public void swapExchangesTheLanguagesAndTranslatesAgain() throws InterruptedException {
        launch();
        // auto-detection can't become a target
        assertFalse(activity.findViewById(R.id.swapLanguages).isEnabled());
        // With en as source the swap becomes possible, and a fresh launch picks up the new
        // selection.
        pick("en", LanguageDirection.FROM);
        launch();
        translateOnTextScreen("Hello world");
        click(R.id.swapLanguages);
        waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // After the swap, Spanish to English translates "Hola Mundo" back to "Hello world".
        assertEquals(Arrays.asList("Spanish", "English", "Hello world"),
                Arrays.asList(text(R.id.fromLanguageText), text(R.id.toLanguageText), text(R.id.translatedTextView)));
        // The swap is also stored as the newest FROM and TO selections.
        assertEquals("es", db.findLatestLanguage(LanguageDirection.FROM).getKey());
        assertEquals("en", db.findLatestLanguage(LanguageDirection.TO).getKey());
    }

    @Test
    public void starSavesAndRemovesTheTranslation() throws InterruptedException {
        launch();
        ImageButton star = activity.findViewById(R.id.starButton);
        // The star is disabled until there is a translation to save.
        assertFalse(star.isEnabled());
        translateOnTextScreen("Hello world");
        assertTrue(star.isEnabled());
        click(R.id.starButton);
        // The first click saves the pair as a text entry and fills the star. The second click
        // removes the entry and shows the outline icon.
        assertNotNull(db.findTranslationByTexts("Hello world", "Hola Mundo", "auto", "es", "text"));
        assertEquals(R.drawable.ic_star, shadowOf(star.getDrawable()).getCreatedFromResId());
        click(R.id.starButton);
        assertNull(db.findTranslationByTexts("Hello world", "Hola Mundo", "auto", "es", "text"));
        assertEquals(R.drawable.ic_star_border, shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pickedLanguageIsSavedAndShown() {
        // Picking de after the es from setup makes German the newest target and Spanish the
        // second.
        pick("de", LanguageDirection.TO);
        launch();
        click(R.id.toLanguage);
        LanguagePickerActivity picker = follow(LanguagePickerActivity.class);
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // the recent targets first, newest first, then all targets by name
        assertEquals(Arrays.asList("German", "Spanish", "English", "Arabic", "Chinese"), Arrays.asList(
                list.getItemAtPosition(0), list.getItemAtPosition(1), list.getItemAtPosition(2),
                list.getItemAtPosition(3), list.getItemAtPosition(4)));
        int french = 0;
        // Finds French by its label, because its position depends on how many recent entries sit
        // above it.
        while (!list.getItemAtPosition(french).equals("French")) {
            french++;
        }
        shadowOf(list).performItemClick(french);
        handBack(picker);
        assertEquals("French", text(R.id.toLanguageText));
        assertEquals("fr", db.findLatestLanguage(LanguageDirection.TO).getKey());
    }

    @Test
    public void premiumEngineWithoutPremiumOpensThePremiumDialog() throws InterruptedException {
        // The GPT_4O engine is chosen while premium is off.
        ModelPrefs.setSelectedModel(EngineType.GPT_4O.getId());
        launch();
        translateOnTextScreen("Hello world");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.premium_title), shadowOf(dialog).getTitle());
        // No translation is shown when the premium dialog opens instead.
        assertEquals("", text(R.id.translatedTextView));
    }

    @Test
    public void voiceScreenTranslatesSpeechAndSpeaksIt() throws InterruptedException {
        launch();
        click(R.id.voiceTab);
        click(R.id.leftMicButton);
        Intent speech = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        // The left microphone is expected to start speech recognition with language en.
        assertEquals("en", speech.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // Returns "Hello world" as the recognised speech, as the recogniser's result would.
        shadowOf(activity).receiveResult(speech, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Hello world"))));
        waitFor(() -> text(R.id.rightText).length() > 0);
        assertEquals("Hola Mundo", text(R.id.rightText));
        // The translation is spoken through TextToSpeech and saved as a voice entry.
        assertEquals("Hola Mundo", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        assertEquals("Hello world", db.findLatestTranslationEntry("voice").getTitle());
    }

    @Test
    public void editingAPanelTranslatesItOrBackLeavesItAsItWas() throws InterruptedException {
        launch();
        click(R.id.voiceTab);
        click(R.id.leftText);
        // Editing a panel hides the bottom bar until the input is submitted.
        assertEquals(View.GONE, activity.findViewById(R.id.bottomBar).getVisibility());
        type("Good morning");
        waitFor(() -> text(R.id.rightText).length() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomBar).getVisibility());
        assertEquals("Good morning", text(R.id.leftText));

        click(R.id.leftText);
        ((EditText) activity.findViewById(R.id.inputEditText)).setText("Good night");
        // Back closes the editor without submitting, so the left panel keeps "Good morning", not
        // the unsent "Good night".
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.editLayout).getVisibility());
        assertEquals("Good morning", text(R.id.leftText));

        // an edit of the right panel left open across a pause ends as back ends it
        click(R.id.rightText);
        controller.pause().resume();
        // After resume the editor is closed and the bottom bar shows again.
        assertEquals(View.GONE, activity.findViewById(R.id.editLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomBar).getVisibility());
        TranslateFragment2 voice = (TranslateFragment2) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer);
        // getLeftText is expected to return the view with id leftText, still showing the earlier
        // text.
        assertEquals(R.id.leftText, voice.getLeftText().getId());
        assertEquals("Good morning", text(R.id.leftText));
    }

    @Test
    public void paidEngineFailureAfterTheScreenIsLeftIsDropped() throws InterruptedException {
        ToggleStore.getInstance().setEnabled(true);
        // Premium is on and the GOOGLE_TRANSLATE engine is chosen.
        ModelPrefs.setSelectedModel(EngineType.GOOGLE_TRANSLATE.getId());
        // Apertium has no English to Latin, so the paid endpoint answers an error
        pick("en", LanguageDirection.FROM);
        pick("la", LanguageDirection.TO);
        launch();
        // what the answer's handler throws would end the app
        List<Throwable> crashes = new ArrayList<>();
        // Errors RxJava cannot deliver go to this handler and are recorded. reset in finally
        // restores the default handler for later tests.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            click(R.id.edit);
            EditText input = activity.findViewById(R.id.inputEditText);
            input.setText("Hello world");
            input.onEditorAction(EditorInfo.IME_ACTION_DONE);
            // Switching tabs straight after submitting leaves the text screen before the answer
            // comes.
            click(R.id.voiceTab);
            long end = System.currentTimeMillis() + 2000;
            // waitFor is used here as a 2 s delay that keeps idling the looper, so the late answer
            // is handled.
            waitFor(() -> System.currentTimeMillis() > end);
        } finally {
            RxJavaPlugins.reset();
        }
        // The late failure causes neither a crash nor a toast.
        assertEquals(List.of(), crashes);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void modelPickerChoiceShowsOnTheTextScreen() {
        launch();
        click(R.id.modelLayout);
        AIModelActivity picker = follow(AIModelActivity.class);
        ViewGroup rows = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // Rows are expected in EngineType order, so the ordinal selects DeepSeek's row.
        rows.getChildAt(EngineType.DEEP_SEEK.ordinal()).performClick();
        handBack(picker);
        assertEquals("DeepSeek", text(R.id.name));
        // The choice is both shown and stored in ModelPrefs.
        assertEquals(EngineType.DEEP_SEEK.getId(), ModelPrefs.getSelectedModel());
    }

    @Test
    public void emptyInputIsIgnored() {
        launch();
        click(R.id.edit);
        // Whitespace-only input is not translated: no result is shown and no text entry is saved.
        type("   ");
        assertEquals(View.GONE, activity.findViewById(R.id.resultLayout).getVisibility());
        assertNull(db.findLatestTranslationEntry("text"));
    }

    @Test
    public void offlineFailureWithoutAModelIsExplained() throws InterruptedException {
        // Apertium has no English to Latin, so the online translation fails
        pick("en", LanguageDirection.FROM);
        pick("la", LanguageDirection.TO);
        // With no active network the translation takes the offline route.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch();
        translateOnTextScreen("Hello world");
        // Without premium, the offline failure opens the offline premium dialog.
        assertEquals(activity.getString(R.string.offline_premium_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // With premium on, the same failure is explained by a toast naming the language.
        ToggleStore.getInstance().setEnabled(true);
        translateOnTextScreen("Hello world");
        waitFor(() -> "Latin is not available offline".equals(ShadowToast.getTextOfLatestToast()));
    }
}
