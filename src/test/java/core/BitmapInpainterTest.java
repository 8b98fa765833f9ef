/*
 * Checks BitmapInpainter.eraseText on a really rendered image. The test draws "Hello" with the
 * default black paint on a light background, boxes the measured text bounds as a Quadrilateral,
 * and compares the erased bitmap with the original. NATIVE graphics mode makes Robolectric draw
 * real pixels, and OpenCV is loaded before eraseText runs.
 */
package core;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.model.Quadrilateral;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapInpainterTest {

    /** How many pixels of the rectangle differ between the two bitmaps. */
    private static int changed(Bitmap a, Bitmap b, Rect area) {
        int count = 0;
        // Rect bounds are half-open, so bottom and right are excluded from the count.
        for (int y = area.top; y < area.bottom; y++) {
            for (int x = area.left; x < area.right; x++) {
                count += a.getPixel(x, y) != b.getPixel(x, y) ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void textIsPaintedOutInsideItsBoxAndNothingChangesFarOutside() {
        assertTrue(OpenCVLoader.initDebug());
        Bitmap image = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.rgb(200, 220, 240));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(48);
        new Canvas(image).drawText("Hello", 100, 120, paint);
        Rect text = new Rect();
        // getTextBounds gives bounds relative to the drawing origin. Offsetting by the draw
        // position (100,120) puts them in image coordinates.
        paint.getTextBounds("Hello", 0, 5, text);
        text.offset(100, 120);
        Quadrilateral box = new Quadrilateral(text.left, text.top, text.right, text.top,
                text.left, text.bottom, text.right, text.bottom, true);

        // Each text area is passed as its list of corner points.
        Bitmap erased = BitmapInpainter.eraseText(image, Collections.singletonList(box.toPointList()));
        // More than a tenth of the box's pixels must differ, so the text area was really
        // repainted.
        assertTrue(changed(image, erased, text) > text.width() * text.height() / 10);
        // the mask grows by a few pixels, so 20 pixels away all stays
        Rect outside = new Rect(text);
        outside.inset(-20, -20);
        // Changes in the whole 400x200 image, minus changes within 20 pixels of the box, leave
        // only the changes far away.
        int far = changed(image, erased, new Rect(0, 0, 400, 200)) - changed(image, erased, outside);
        assertTrue(far == 0);
        // the text is gone: no dark pixel is left in the box
        for (int y = text.top; y < text.bottom; y++) {
            for (int x = text.left; x < text.right; x++) {
                // The background's red channel is 200 and the text is black, so red above 120
                // everywhere means no text pixel remains.
                assertTrue(Color.red(erased.getPixel(x, y)) > 120);
            }
        }
    }
}
