/*
 * Runs the same drawing and touch checks on TextLabelView and PaintLabelView. Each gets a 1000x500
 * bitmap, three places and a draw callback. Places a and b overlap and should merge into one
 * label, so a tap on it goes to onLabelClicked with both places. A tap on c's own label, or on
 * empty space, gives onItemTouched with nulls and false. A long press on c reports c, C, en and
 * true. The listener records calls in events and clicked, and the callback counts draws.
 */
package labels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.Place;
import app.model.TextBlockItem;
import io.realm.RealmList;
import listeners.OnLabelTouchListener;

@RunWith(RobolectricTestRunner.class)
public class LabelViewsTest {

    private final List<String> events = new ArrayList<>();
    private TextBlockItem clicked;
    /**
     * Counts calls of the draw callback; a single draw must produce exactly one call.
     */
    private int draws;

    private final OnLabelTouchListener listener = new OnLabelTouchListener() {
        @Override
        public void onItemTouched(String name, String address, String note, boolean found) {
            events.add(name + "|" + address + "|" + note + "|" + found);
        }

        @Override
        public void onLabelClicked(TextBlockItem label) {
            clicked = label;
        }
    };

    /**
     * Builds an axis-aligned box as eight coordinates in the order top-left, top-right,
     * bottom-left, bottom-right. The place's second field is the upper-cased name, and en and true
     * are fixed.
     */
    private static Place place(String name, int left, int top, int right, int bottom) {
        RealmList<Integer> coords = new RealmList<>();
        coords.addAll(Arrays.asList(left, top, right, top, left, bottom, right, bottom));
        return new Place(name, name.toUpperCase(), "en", true, coords);
    }

    private static List<Place> places() {
        // a and b overlap; c stands alone
        return new ArrayList<>(Arrays.asList(place("a", 100, 100, 300, 150), place("b", 250, 120, 400, 170),
                place("c", 600, 300, 800, 350)));
    }

    private void touch(View view, int action, float x, float y) {
        // Each event has down time and event time 0 and is passed straight to onTouchEvent, not
        // dispatched through a parent.
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void checkLabels(View view) {
        // The background has the view's size, so image and view coordinates are the same.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        // The view is laid out at the bitmaps' 1000x500 size before it is drawn.
        view.layout(0, 0, 1000, 500);
        view.draw(new Canvas(Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888)));
        assertEquals(1, draws);

        // a tap on the merged label reports it
        touch(view, MotionEvent.ACTION_DOWN, 200, 125);
        touch(view, MotionEvent.ACTION_UP, 200, 125);
        assertEquals(Arrays.asList("a", "b"), Arrays.asList(((Place) clicked.items.get(0)).getName(),
                ((Place) clicked.items.get(1)).getName()));
        assertTrue(events.isEmpty());

        // a tap on a label of one place, or on nothing, reports nothing found
        touch(view, MotionEvent.ACTION_DOWN, 700, 325);
        touch(view, MotionEvent.ACTION_UP, 700, 325);
        touch(view, MotionEvent.ACTION_DOWN, 50, 450);
        touch(view, MotionEvent.ACTION_UP, 50, 450);
        assertEquals(Arrays.asList("null|null|null|false", "null|null|null|false"), events);

        // a long press on a label reports its place
        events.clear();
        touch(view, MotionEvent.ACTION_DOWN, 700, 325);
        // Advancing the main looper's clock by 600 ms between down and up turns the touch into a
        // long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        touch(view, MotionEvent.ACTION_UP, 700, 325);
        assertEquals(Arrays.asList("c|C|en|true"), events);
    }

    @Test
    public void textLabelViewMergesOverlappingPlacesAndReportsTouches() {
        TextLabelView view = new TextLabelView(RuntimeEnvironment.getApplication(),
                Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888), places(), () -> draws++);
        view.setOnViewTouchedListener(listener);
        checkLabels(view);
    }

    @Test
    public void paintLabelViewMergesOverlappingPlacesAndReportsTouches() {
        PaintLabelView view = new PaintLabelView(RuntimeEnvironment.getApplication(),
                Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888), places(), () -> draws++);
        view.setOnViewTouchedListener(listener);
        checkLabels(view);
    }
}
