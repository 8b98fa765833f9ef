/*
 * Models a four-cornered shape in integer coordinates with a flipped flag that selects
 * orientation-dependent behaviour. Corners 1 and 2 are final, while corners 3 and 4 and the flag
 * can be changed through setters. Constructor arguments and toIntList use the order 1,2,4,3, but
 * containsPoint and toPointList walk the corners as 1,2,3,4. In that walk corner 3 follows corner
 * 2 and corner 4 closes back to corner 1. inflate does not alter the receiver and returns a new
 * shape.
 */
package app.model;

import android.graphics.Point;

import geometry.DoublePoint;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public class Quadrilateral {
    private final int x1;
    private final int y1;
    private final int x2;
    private final int y2;
    private int x4;
    private int y4;
    private int x3;
    private int y3;
    private boolean flipped;

    public Quadrilateral(int x1, int y1, int x2, int y2, int x4, int y4, int x3, int y3, boolean flipped) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.x4 = x4;
        this.y4 = y4;
        this.x3 = x3;
        this.y3 = y3;
        this.flipped = flipped;
    }

    /**
     * Returns the direction from p1 to p2 in degrees, in the range (-180, 180]; for p1 (0,0) and
     * p2 (0,10), atan2(10,0) gives 90.
     */
    private double angleBetween(Point p1, Point p2) {
        Point aux = new Point(p2.x - p1.x, p2.y - p1.y);
        return Math.atan2(aux.y, aux.x) * 180.0 / Math.PI;
    }

    // Ray casting: each edge crossed by a horizontal ray from p toggles the result.
    public boolean containsPoint(Point p) {
        // j starts at the last corner, so the first edge tested is corner 4 to corner 1, which
        // closes the polygon.
        int j = 3;
        int i = 0;
        boolean res = false;
        Point[] point = {
                new Point(this.x1, this.y1),
                new Point(this.x2, this.y2),
                new Point(this.x3, this.y3),
                new Point(this.x4, this.y4)};
        while (i < 4) {
            // The y comparison is checked first, and && short-circuits, so the division runs only
            // when the two y values differ and cannot divide by zero. The crossing x uses integer
            // division, which truncates. For the square (0,0),(10,0),(10,10),(0,10) and p (5,5),
            // only edges 2-3 (x 10) and 4-1 (x 0) straddle y 5. Only 5 < 10 toggles, so the result
            // is true.
            if (((point[i].y > p.y) != (point[j].y > p.y)) && (p.x < ((((point[j].x - point[i].x) * (p.y - point[i].y)) / (point[j].y - point[i].y)) + point[i].x))) {
                res = !res;
            }
            j = i;
            i++;
        }
        return res;
    }

    public float getAngle() {
        Point p1;
        Point p2;
        // Flipped shapes measure edge 1 to 2, others measure edge 2 to 3.
        if (this.flipped) {
            p1 = new Point(this.x1, this.y1);
            p2 = new Point(this.x2, this.y2);
        } else {
            p1 = new Point(this.x2, this.y2);
            p2 = new Point(this.x3, this.y3);
        }
        return (float) angleBetween(p1, p2);
    }

    public int getX4() {
        return this.x4;
    }

    public int getY4() {
        return this.y4;
    }

    public int getX3() {
        return this.x3;
    }

    public int getY3() {
        return this.y3;
    }

    /**
     * Length of edge 2 to 3, for example 5 for corners (0,0) and (3,4).
     */
    public double getSideLength() {
        return Math.sqrt(
                Math.pow(Math.abs(this.y3 - this.y2), 2)
                        + Math.pow(Math.abs(this.x3 - this.x2), 2));
    }

    /**
     * Order matches the constructor's parameter order and Place.getBounds, so passing the result
     * to a Place and calling getBounds rebuilds the same corners.
     */
    public RealmList<Integer> toIntList() {
        RealmList<Integer> resultList = new RealmList<>();
        resultList.add(this.x1);
        resultList.add(this.y1);
        resultList.add(this.x2);
        resultList.add(this.y2);
        resultList.add(this.x4);
        resultList.add(this.y4);
        resultList.add(this.x3);
        resultList.add(this.y3);
        return resultList;
    }

    public int getX1() {
        return this.x1;
    }

    public int getY1() {
        return this.y1;
    }

    public int getX2() {
        return this.x2;
    }

    public int getY2() {
        return this.y2;
    }

    public boolean isFlipped() {
        return this.flipped;
    }

    // Grows the shape by the given offsets; the orientation decides which corners move in which direction.
    public Quadrilateral inflate(int offsetX, int offsetY) {
        // Flipped shapes take one of three branches. When y2 exceeds y1 by more than 30, corners 1
        // and 3 keep their x. Otherwise y1 < y4 moves corners 1 and 2 up and 3 and 4 down. In the
        // remaining case those vertical directions are reversed.
        if (this.flipped) {
            if (this.y2 - this.y1 > 30) {
                return new Quadrilateral(this.x1, this.y1 - offsetY, this.x2 + offsetX, this.y2 - offsetY, this.x4 - offsetX, this.y4 + offsetY, this.x3, this.y3 + offsetY, true);
            } else if (this.y1 < this.y4) {
                return new Quadrilateral(this.x1 - offsetX, this.y1 - offsetY, this.x2 + offsetX, this.y2 - offsetY, this.x4 - offsetX, this.y4 + offsetY, this.x3 + offsetX, this.y3 + offsetY, true);
            } else {
                return new Quadrilateral(this.x1 - offsetX, this.y1 + offsetY, this.x2 + offsetX, this.y2 + offsetY, this.x4 - offsetX, this.y4 - offsetY, this.x3 + offsetX, this.y3 - offsetY, true);
            }
        } else if (this.x1 > this.x2) {
            return new Quadrilateral(this.x1 + offsetY, this.y1 + offsetX, this.x2 - offsetY, this.y2 + offsetX, this.x4 + offsetY, this.y4 - offsetX, this.x3 - offsetY, this.y3 - offsetX, false);
        } else {
            return new Quadrilateral(this.x1 - offsetY, this.y1 - offsetX, this.x2 + offsetY, this.y2 - offsetX, this.x4 - offsetY, this.y4 + offsetX, this.x3 + offsetY, this.y3 + offsetX, false);
        }
    }

    public void setX4(int x4) {
        this.x4 = x4;
    }

    public void setY4(int y4) {
        this.y4 = y4;
    }

    public void setX3(int x3) {
        this.x3 = x3;
    }

    public void setY3(int y3) {
        this.y3 = y3;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    /**
     * Five points in the order 1,2,3,4,1, with the first corner repeated to close the ring.
     */
    public List toPointList() {
        List<DoublePoint> points = new ArrayList<>();
        points.add(new DoublePoint(this.x1, this.y1));
        points.add(new DoublePoint(this.x2, this.y2));
        points.add(new DoublePoint(this.x3, this.y3));
        points.add(new DoublePoint(this.x4, this.y4));
        points.add(new DoublePoint(this.x1, this.y1));
        return points;
    }

    /**
     * Length of edge 1 to 2, for example 5 for corners (0,0) and (3,4).
     */
    public double getFirstSideLength() {
        return Math.sqrt(
                Math.pow(Math.abs(this.x2 - this.x1), 2)
                        + Math.pow(Math.abs(this.y2 - this.y1), 2));
    }
}
