/*
 * Checks Quadrilateral's point test and its inflate method. The eight constructor integers are
 * corners in the order top-left, top-right, bottom-left, bottom-right. The last flag decides which
 * axis gets inflate's first offset: x when true, y when false.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuadrilateralTest {

    /**
     * Compares against the same eight integers toIntList returns, in constructor order.
     */
    private static void assertCorners(Quadrilateral q, Integer... corners) {
        assertEquals(Arrays.asList(corners), q.toIntList());
    }

    @Test
    public void containsPointTestsTheOutline() {
        // a tilted box: top-left, top-right, bottom-left, bottom-right
        Quadrilateral box = new Quadrilateral(100, 100, 300, 140, 90, 150, 290, 190, true);
        assertTrue(box.containsPoint(new Point(200, 145)));
        // (110,180) lies inside the bounding box x 90..300, y 100..190. It is still outside
        // because the bottom edge from (90,150) to (290,190) is only at y 154 when x is 110, so
        // the tilted outline decides.
        assertFalse(box.containsPoint(new Point(110, 180)));
        assertFalse(box.containsPoint(new Point(310, 145)));
    }

    @Test
    public void inflateGrowsAHorizontalBoxAlongItsText() {
        Quadrilateral box = new Quadrilateral(100, 100, 300, 100, 100, 150, 300, 150, true);
        // With the flag true the first offset widens x and the second widens y: 100-10=90,
        // 300+10=310, 100-2=98, 150+2=152.
        assertCorners(box.inflate(10, 2), 90, 98, 310, 98, 90, 152, 310, 152);
        // inflate returns a new box and leaves the original's outline as it was.
        assertFalse(box.containsPoint(new Point(95, 99)));
        assertTrue(box.inflate(10, 2).containsPoint(new Point(95, 99)));
    }

    @Test
    public void inflateGrowsAVerticalBoxAlongItsText() {
        // vertical text runs down the box, so the offsets swap axes
        Quadrilateral box = new Quadrilateral(100, 100, 150, 100, 100, 300, 150, 300, false);
        // Here the first offset moves y (100-10=90, 300+10=310) and the second moves x (100-2=98,
        // 150+2=152).
        assertCorners(box.inflate(10, 2), 98, 90, 152, 90, 98, 310, 152, 310);
    }
}
