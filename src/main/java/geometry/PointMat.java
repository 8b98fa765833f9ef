/*
 * Wraps an OpenCV Mat as a column of integer 2D points: setPoints makes one row per point with two
 * 32-bit signed channels, then writes all x,y pairs in a single put.
 */
package geometry;

import java.util.List;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class PointMat extends Mat {
	public PointMat() {

	}

	public void allocateRows(int rows) {
		if (rows > 0) {
			super.create(rows, 1, CvType.makeType(CvType.CV_32S, 2));
		}
	}

	public void setPoints(DoublePoint... points) {
		// Null or empty input leaves the existing matrix untouched.
		if (points != null && points.length != 0) {
			int numPoints = points.length;
			allocateRows(numPoints);
			int[] data = new int[numPoints * 2];

			for (int i = 0; i < numPoints; i++) {
				DoublePoint point = points[i];
				// The cast drops the fraction toward zero, so 3.9 becomes 3 and -3.9 becomes -3.
				data[i * 2] = (int) point.x;
				data[i * 2 + 1] = (int) point.y;
			}

			put(0, 0, data);
		}
	}

	public void setPointsFromList(List points) {
		DoublePoint[] elements = new DoublePoint[0];
		DoublePoint[] list = (DoublePoint[]) points.toArray(elements);
		setPoints(list);
	}
}
