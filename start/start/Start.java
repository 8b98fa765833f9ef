/*
 * Runs the app inside a single Robolectric test and drives it with text actions read from standard
 * input, printing the screen after each one. main starts the server, passes the first activity's
 * class name through a system property and runs this class with JUnitCore; drive then grants every
 * requested permission, starts that activity and reads lines until end of input or "quit". After
 * each action, idle pumps the main looper until it has been quiet for three seconds. Meanwhile
 * follow pushes newly started app activities onto the stack and queues outside ones started for a
 * result in waiting, and popFinished removes finished screens and returns their results. The stack
 * and waiting deques are the shared state, and top() is the stack's head; print and screenshot
 * then report what that screen and its dialogs show.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric and lets a user drive it with actions read from standard input,
 * one per line (see README, "Start"). After each action it prints the screen and writes a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "es-rES-w360dp-h760dp-port-xhdpi", shadows = {DecodingMedia.class, NoGpu.class})
public class Start {

    public static void main(String[] args) throws Exception {
        standin.StandInServer.start();
        // The optional first argument names the activity class; it travels through a system
        // property because JUnitCore creates the test instance itself.
        String activity = args.length > 0 ? args[0] : "solmenia.app.translatez.activity.MainActivity";
        System.setProperty("start.activity", activity);
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        // The exit code is 0 only when drive finished without a failure; failures are printed to
        // standard error first.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** An app activity on the stack; requestCode is -1 when it was started without wanting a result. */
    private record Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
        Activity activity() {
            return controller.get();
        }
    }

    /** An outside activity started for a result, waiting for `answer` or `cancel`. */
    private record Outside(Activity caller, Intent intent) { }

    /** A mistake in an action, printed as an error line. */
    private static class ActionError extends RuntimeException {
        ActionError(String message) { super(message); }
    }

    // The head is the screen on top. drive, follow and openNotification push onto it, and
    // popFinished removes from it.
    private final Deque<Screen> stack = new ArrayDeque<>();
    // First in, first out: follow appends at the tail, while answer and cancel reply to the oldest
    // entry at the head.
    private final Deque<Outside> waiting = new ArrayDeque<>();
    private String packageName;
    // shots numbers the screenshots; toasts counts the toasts already printed so each new one is
    // reported once.
    private int shots;
    private int toasts;

    @Test
    public void drive() throws Exception {
        packageName = RuntimeEnvironment.getApplication().getPackageName();
        // the user allows what the app asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RuntimeEnvironment.getApplication()
                .getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).requestedPermissions);
        Class<? extends Activity> cls = Class.forName(System.getProperty("start.activity")).asSubclass(Activity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        stack.push(new Screen(Robolectric.buildActivity(cls, intent).setup(), intent, -1));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // The loop starts with a built-in "start" so the first screen is printed without echoing a
        // command; it ends at end of input or "quit".
        for (String line = "start"; line != null && !line.trim().equals("quit"); line = in.readLine()) {
            line = line.trim();
            if (line.isEmpty()) continue;
            if (!line.equals("start")) System.out.println("> " + line);
            try {
                act(line);
                idle();
            } catch (ActionError e) {
                System.out.println("error: " + e.getMessage());
            } catch (RuntimeException e) {
                System.out.println("error: the app threw " + e);
                e.printStackTrace(System.out);
            }
            // The stack empties when the last activity finishes, which ends the run.
            if (stack.isEmpty()) {
                System.out.println("the app finished");
                return;
            }
            print(line);
        }
    }

    private void act(String line) {
        // The first word is the verb; the rest splits into a view id and an index or text. For
        // example, "tap okButton 2" gives args ["okButton", "2"] and n "2", while "type field
        // hello world" types "hello world" into the first field.
        String[] w = line.split("\\s+", 2);
        String rest = w.length > 1 ? w[1] : "";
        String[] args = rest.split("\\s+", 2);
        String n = args.length > 1 ? args[1] : "1";
        switch (w[0]) {
            // These actions do nothing themselves, but they still get an idle and a printed
            // screen.
            case "start", "screen" -> { }
            case "tap" -> tap(find(args[0], n));
            case "longpress" -> reach(find(args[0], n), View::isLongClickable).performLongClick();
            case "type" -> type(find(args[0], "1"), args.length > 1 ? args[1] : "");
            case "back" -> back();
            case "answer" -> answer(rest);
            case "cancel" -> reply(Activity.RESULT_CANCELED, null);
            case "notification" -> openNotification();
            default -> throw new ActionError("unknown action: " + w[0]);
        }
    }

    // A named view without its own click listener inside a list row is clicked through the list's
    // performItemClick at that row's position; any other view clicks its nearest clickable
    // ancestor.
    private static void tap(View v) {
        // the rows of a ListView (e.g. a dialog's list) have no click listener: their list handles them
        View row = v;
        while (row.getParent() instanceof View parent && !(parent instanceof AdapterView)) row = parent;
        if (!v.hasOnClickListeners() && row.getParent() instanceof AdapterView<?> list) {
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            reach(v, View::isClickable).performClick();
        }
    }

    /** The view, or else its nearest parent, that takes the finger (e.g. the row of a list). */
    private static View reach(View v, Predicate<View> takes) {
        // Falls back to v itself when nothing on the path qualifies, so the named view still
        // receives the call.
        for (View at = v; at != null; at = at.getParent() instanceof View parent ? parent : null) {
            if (takes.test(at)) return at;
        }
        return v;
    }

    private static void type(View v, String text) {
        if (!(v instanceof EditText field)) throw new ActionError(idName(v) + " is not a text field");
        // Replaces the whole text, then sends the done action the way a keyboard's done key would.
        field.requestFocus();
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private void back() {
        // The topmost dialog takes back first, as it would on a device.
        if (topDialog() != null) topDialog().onBackPressed();
        else top().onBackPressed();
    }

    private void answer(String text) {
        // With nothing waiting, an empty intent is used and reply then reports the error.
        // String.valueOf turns a missing action into "null", so the comparisons below are not
        // null-safe checks.
        Intent asked = waiting.isEmpty() ? new Intent() : waiting.peek().intent();
        String action = String.valueOf(asked.getAction());
        Intent data = new Intent();
        if (action.equals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)) {
            data.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of(text)));
        } else if (List.of(Intent.ACTION_GET_CONTENT, Intent.ACTION_PICK, Intent.ACTION_OPEN_DOCUMENT,
                MediaStore.ACTION_PICK_IMAGES).contains(action)
                || String.valueOf(asked.getType()).startsWith("image/")) {
            data.setData(Uri.fromFile(new File(text)));
        } else {
            data.putExtra(Intent.EXTRA_TEXT, text);
        }
        reply(Activity.RESULT_OK, data);
    }

    private void reply(int resultCode, Intent data) {
        Outside o = waiting.poll();
        if (o == null) throw new ActionError("no outside activity is waiting");
        // The result goes to the activity that asked, which need not be the one on top.
        shadowOf(o.caller()).receiveResult(o.intent(), resultCode, data);
    }

    /** Opens the newest notification's content intent, as a tap on it does. */
    private void openNotification() {
        NotificationManager manager = top().getSystemService(NotificationManager.class);
        StatusBarNotification[] shown = manager.getActiveNotifications();
        if (shown.length == 0) throw new ActionError("no notification is shown");
        StatusBarNotification tapped = shown[shown.length - 1];
        Notification n = tapped.getNotification();
        if (n.contentIntent == null) throw new ActionError("the notification opens nothing");
        // Auto-cancel notifications are removed, as tapping them would remove them.
        if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) manager.cancel(tapped.getTag(), tapped.getId());
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        Class<? extends Activity> cls = appActivity(intent);
        if (cls == null) throw new ActionError("the notification opens an outside activity: " + describe(intent));
        // Searches from the top of the stack, so the nearest screen of that class is found.
        Screen same = stack.stream().filter(s -> s.activity().getClass() == cls).findFirst().orElse(null);
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        // Single top comes either from the intent flag or from the activity's declared launch
        // mode.
        boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                || same != null && same.activity().getPackageManager().resolveActivity(intent, 0)
                        .activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        // The existing screen is reused only when it is on top, or when clear-top is set: the
        // screens above it are finished and popped, and it receives the intent through newIntent.
        // Otherwise the current top is stopped and a new screen is pushed.
        if (same != null && singleTop && (same == stack.peek() || clearTop)) {
            for (Screen s : stack) {
                if (s == same) break;
                s.activity().finish();
            }
            popFinished();
            same.controller().newIntent(intent);
        } else {
            stack.peek().controller().pause().stop();
            stack.push(new Screen(Robolectric.buildActivity(cls, intent).setup(), intent, -1));
        }
    }

    /** Runs the main looper until nothing ran for three seconds of real time (at most a minute). */
    private void idle() throws InterruptedException {
        long start = System.currentTimeMillis();
        long quiet = start;
        // Each round notes whether the looper had pending work, advances it by 50 ms, and handles
        // starts and finishes. Any activity restarts the three-second quiet timer, and the minute
        // cap ends the wait for an app that never goes quiet.
        while (System.currentTimeMillis() - quiet < 3000 && System.currentTimeMillis() - start < 60_000) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle(); // posted by background threads
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            busy |= follow() | popFinished();
            // The last activity may have finished while the looper ran.
            if (stack.isEmpty()) return;
            // the screen is drawn, as a display would: some views act when they are drawn
            View screen = top().getWindow().getDecorView();
            // Skipped while the window has no size, because a bitmap cannot be created with zero
            // width or height.
            if (screen.getWidth() > 0 && screen.getHeight() > 0) {
                screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
            }
            quiet = busy ? System.currentTimeMillis() : quiet;
            // The real-time sleep lets worker threads post their work before the next round.
            Thread.sleep(20);
        }
    }

    /** Handles the activities started since the last call; true if there were any. */
    private boolean follow() {
        ShadowActivity shadow = shadowOf(top());
        List<IntentForResult> started = new ArrayList<>();
        // Each start is inserted at the front, reversing the order in which the shadow returns
        // them.
        for (IntentForResult s; (s = shadow.getNextStartedActivityForResult()) != null; ) started.add(0, s);
        shadow.clearNextStartedActivities(); // the same starts, without request codes
        for (IntentForResult s : started) {
            Class<? extends Activity> cls = appActivity(s.intent);
            // For a chooser, the wrapped intent is looked at; it is used only to report shared
            // text.
            Intent sent = Intent.ACTION_CHOOSER.equals(s.intent.getAction())
                    ? s.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class) : s.intent;
            // An app activity becomes a new top screen with its request code; the current top is
            // paused and stopped first, as when a new activity covers it.
            if (cls != null) {
                stack.peek().controller().pause().stop();
                stack.push(new Screen(Robolectric.buildActivity(cls, s.intent).setup(), s.intent, s.requestCode));
            } else if (s.requestCode >= 0) {
                waiting.add(new Outside(top(), s.intent));
                System.out.println("waiting for outside activity: " + describe(s.intent));
            } else if (sent != null && Intent.ACTION_SEND.equals(sent.getAction())) {
                System.out.println("shared: " + sent.getStringExtra(Intent.EXTRA_TEXT));
            } else {
                System.out.println("started outside activity: " + describe(s.intent));
            }
        }
        return !started.isEmpty();
    }

    /** The app's activity class an intent starts, or null for an outside activity. */
    private Class<? extends Activity> appActivity(Intent intent) {
        ComponentName c = intent.getComponent();
        // An explicit component is used as it is; an implicit intent is resolved through the top
        // activity's package manager.
        ResolveInfo r = c != null ? null : top().getPackageManager().resolveActivity(intent, 0);
        if (r != null) c = new ComponentName(r.activityInfo.packageName, r.activityInfo.name);
        try {
            Class<?> cls = c == null ? Object.class : Class.forName(c.getClassName());
            // Counted as the app's when the component's package matches, or the class lies under
            // the app's package, and the class is an Activity. A class that cannot be loaded
            // counts as outside.
            boolean ours = c != null
                    && (packageName.equals(c.getPackageName()) || cls.getName().startsWith(packageName + "."));
            return ours && Activity.class.isAssignableFrom(cls) ? cls.asSubclass(Activity.class) : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Removes finished activities, giving the result of the top one back to its caller; true if any. */
    private boolean popFinished() {
        // Finished screens are collected first, because the loop below changes the stack.
        List<Screen> finished = stack.stream().filter(s -> s.activity().isFinishing()).toList();
        for (Screen s : finished) {
            boolean wasTop = s == stack.peek();
            stack.remove(s);
            s.controller().pause();
            Screen back = stack.peek();
            ShadowActivity done = shadowOf(s.activity());
            // Only a screen that was on top and was started for a result gives its result code and
            // intent back, and it gives them to the new top.
            if (wasTop && back != null && s.requestCode() >= 0) {
                shadowOf(back.activity()).receiveResult(s.intent(), done.getResultCode(), done.getResultIntent());
            }
            // The finished screen is paused before the one under it restarts, and is stopped and
            // destroyed afterwards.
            if (wasTop && back != null) back.controller().restart().resume();
            s.controller().stop().destroy();
        }
        return !finished.isEmpty();
    }

    private Activity top() {
        return stack.peek().activity();
    }

    /** The dialogs showing over the top activity, the topmost last. */
    private List<Dialog> dialogs() {
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && (d.getOwnerActivity() == null || d.getOwnerActivity() == top())).toList();
    }

    private Dialog topDialog() {
        // Keeps the last element, which is the topmost dialog.
        return dialogs().stream().reduce((first, second) -> second).orElse(null);
    }

    /** The n-th shown view with the given id name, searching the top dialog first, then the activity. */
    private View find(String name, String n) {
        if (!n.matches("\\d+")) throw new ActionError("not a number: " + n);
        int nth = Integer.parseInt(n);
        Resources res = top().getResources();
        // The substring drops the 11-character "android:id/" prefix, so framework ids are looked
        // up in the android package.
        int id = name.startsWith("android:id/") ? res.getIdentifier(name.substring(11), "id", "android")
                : res.getIdentifier(name, "id", packageName);
        if (id == 0) throw new ActionError("unknown id: " + name);
        List<View> found = new ArrayList<>();
        // Dialog views are collected before the activity's, so they get the lowest numbers; only
        // shown views are counted.
        if (topDialog() != null) collect(topDialog().getWindow().getDecorView(), id, found);
        collect(top().getWindow().getDecorView(), id, found);
        List<View> shown = found.stream().filter(View::isShown).toList();
        // An id present but hidden gives a different error than one missing from the screen, along
        // with the count of shown views.
        if (found.isEmpty()) throw new ActionError("no view " + name + " on the screen");
        if (nth < 1 || shown.size() < nth) {
            throw new ActionError("view " + name + " " + nth + " is not shown (" + shown.size() + " shown)");
        }
        return shown.get(nth - 1);
    }

    private static void collect(View v, int id, List<View> found) {
        if (v.getId() == id) found.add(v);
        // Depth first, parent before children, which sets the order that find numbers in.
        for (int i = 0; v instanceof ViewGroup g && i < g.getChildCount(); i++) collect(g.getChildAt(i), id, found);
    }

    private static String idName(View v) {
        // Views with no id, or with an id whose top byte is 0, get no name, so walk prints them
        // only when they carry text.
        if (v.getId() == View.NO_ID || (v.getId() & 0xff000000) == 0) return null; // none, or made in code
        try {
            Resources res = v.getResources();
            String name = res.getResourceEntryName(v.getId());
            return "android".equals(res.getResourcePackageName(v.getId())) ? "android:id/" + name : name;
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    private static String describe(Intent intent) {
        // One line: the action (or "null"), then the data, the type and each extra as key=value.
        StringBuilder b = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) b.append(' ').append(intent.getData());
        if (intent.getType() != null) b.append(' ').append(intent.getType());
        Bundle extras = intent.getExtras();
        for (String key : extras == null ? List.<String>of() : extras.keySet()) {
            b.append(' ').append(key).append('=').append(extras.get(key));
        }
        return b.toString();
    }

    private void print(String action) throws Exception {
        System.out.println("screen: " + top().getClass().getName());
        for (Outside o : waiting) System.out.println("waiting for outside activity: " + describe(o.intent()));
        for (Dialog d : dialogs()) {
            View decor = d.getWindow().getDecorView();
            CharSequence title = shadowOf(d).getTitle();
            // When the shadow records no title, the text of the app's alertTitle view is printed
            // instead.
            View alertTitle = decor.findViewById(decor.getResources().getIdentifier("alertTitle", "id", packageName));
            if ((title == null || title.length() == 0) && alertTitle instanceof TextView t) title = t.getText();
            System.out.println("dialog " + d.getClass().getSimpleName() + ": title \"" + title + "\"");
            // Only the message and the three standard buttons that are shown are printed, each
            // button with its id name.
            for (int id : new int[] {android.R.id.message, android.R.id.button1, android.R.id.button2,
                    android.R.id.button3}) {
                if (decor.findViewById(id) instanceof TextView t && t.isShown()) {
                    String what = id == android.R.id.message ? "message" : "button " + idName(t);
                    System.out.println("  " + what + " \"" + t.getText() + "\"");
                }
            }
            walk(decor, 1);
        }
        System.out.println("views:");
        walk(top().getWindow().getDecorView(), 1);
        // Only the latest text is printed, even if several toasts appeared since the last action.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        NotificationManager manager = top().getSystemService(NotificationManager.class);
        for (StatusBarNotification n : manager.getActiveNotifications()) {
            System.out.println("notification " + n.getId() + (n.isOngoing() ? " ongoing" : ""));
        }
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (tts != null && shadowOf(tts).getLastSpokenText() != null) {
            System.out.println("spoken: " + shadowOf(tts).getLastSpokenText());
            // Cleared after printing so the same speech is not reported again after the next
            // action.
            shadowOf(tts).clearLastSpokenText();
        }
        screenshot(action);
    }

    /** One line per view with an id or text, indented by depth. */
    private static void walk(View v, int depth) {
        String id = idName(v);
        String text = !(v instanceof TextView t) ? null : t.getText().length() > 0 ? "\"" + t.getText() + "\""
                : t.getHint() != null ? "hint \"" + t.getHint() + "\"" : null;
        if (id != null || text != null) {
            // The regex keeps the part after the last '.' or '$': android.widget.Button prints as
            // Button, and Outer$Inner as Inner.
            String name = v.getClass().getName().replaceAll(".*[.$]", "");
            String line = "  ".repeat(depth) + (id == null ? "-" : id) + " " + name
                    + (text == null ? "" : " " + text.replace("\n", "\\n"))
                    + (v instanceof CompoundButton c ? (c.isChecked() ? " checked" : " unchecked") : "");
            System.out.println(line + (v.isShown() ? " shown" : " hidden"));
            depth++;
        }
        for (int i = 0; v instanceof ViewGroup g && i < g.getChildCount(); i++) walk(g.getChildAt(i), depth);
    }

    /** Draws the top activity, and the top dialog over it, into target/screens/NN-action.png. */
    private void screenshot(String action) throws Exception {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = topDialog();
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                // The alpha of the black fill is round(dimAmount·255); a dim amount of 0.6 gives
                // alpha 153.
                canvas.drawColor(Math.round(lp.dimAmount * 255) << 24);
            }
            int gravity = lp.gravity & Gravity.VERTICAL_GRAVITY_MASK;
            int free = bitmap.getHeight() - window.getHeight();
            // The dialog is centred horizontally and placed by its vertical gravity. A 400 px
            // dialog on a 1520 px screen (760dp at xhdpi) leaves 1120 px free and, when centred,
            // is drawn at y = 560.
            int y = gravity == Gravity.BOTTOM ? free : gravity == Gravity.TOP ? 0 : free / 2;
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, y);
            window.draw(canvas);
        }
        String[] w = action.split("\\s+");
        // The file name takes the verb plus its first word, except for answer, whose argument is a
        // path. Characters other than letters, digits, '_', '.' and '-' are removed, so the fifth
        // shot of "tap saveButton" is 04-tap-saveButton.png.
        String name = w[0] + (w.length > 1 && !w[0].equals("answer") ? "-" + w[1] : "");
        File file = new File("target/screens", String.format("%02d-%s.png", shots++, name.replaceAll("[^\\w.-]", "")));
        // Creates target/screens if it does not exist yet.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getPath());
    }
}
