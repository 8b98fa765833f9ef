package core;

import android.graphics.Bitmap;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import geometry.PointMat;
import geometry.Size2D;
import geometry.Vector4;

/**
 * Paints text out of an image: the text polygons (lists of DoublePoint, as Quadrilateral.toPointList
 * gives them, in the image's pixels) are filled into a mask, widened a little, and OpenCV fills the
 * masked pixels from their surroundings. OpenCV must be loaded first.
 */
public abstract class BitmapInpainter {
    /**
     * The neighbourhood, in pixels, that Telea inpainting draws from around each masked pixel.
     */
    private static final double RADIUS = 5.0;
    /**
     * A 7×7 rectangle widens every masked area by 3 pixels on each side.
     */
    private static final Size2D GROW = new Size2D(7.0, 7.0);
    /**
     * Any non-zero mask value marks a pixel to repaint.
     */
    private static final Vector4 MASKED = new Vector4(255.0);

    /**
     * A new bitmap of the source's size with the polygons' areas inpainted.
     */
    public static Bitmap eraseText(Bitmap src, List polygons) {
        // Without block polygons, only the given polygons are masked.
        return eraseTextWithBlocks(src, polygons, new ArrayList());
    }

    /**
     * The same, masking the line polygons and the block polygons together.
     */
    public static Bitmap eraseTextWithBlocks(Bitmap src, List lines, List blocks) {
        Mat rgba = new Mat();
        Utils.bitmapToMat(src, rgba);
        Mat rgb = new Mat();
        // Inpainting takes 8-bit images of one or three channels, so alpha is dropped. The result
        // comes back fully opaque.
        Imgproc.cvtColor(rgba, rgb, Imgproc.COLOR_RGBA2RGB);

        // Zero means keep the pixel.
        Mat mask = Mat.zeros(rgb.size(), CvType.CV_8UC1);
        // A new list, so the caller's lists are left as they were.
        List polygons = new ArrayList(lines);
        polygons.addAll(blocks);
        for (Object polygon : polygons) {
            // One polygon a call: filled together, overlapping polygons would cancel out
            Imgproc.fillPoly(mask, Collections.singletonList(toShape((List) polygon)), new Scalar(MASKED.values));
        }
        Imgproc.dilate(mask, mask, Imgproc.getStructuringElement(Imgproc.MORPH_RECT,
                new Size(GROW.width, GROW.height)));

        Mat inpainted = new Mat();
        Photo.inpaint(rgb, mask, inpainted, RADIUS, Photo.INPAINT_TELEA);
        // Writes back into rgba, which matToBitmap then copies.
        Imgproc.cvtColor(inpainted, rgba, Imgproc.COLOR_RGB2RGBA);
        // ARGB_8888 is a format matToBitmap accepts. The size matches the source, as the mat's
        // does.
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(rgba, result);
        return result;
    }

    private static MatOfPoint toShape(List points) {
        PointMat mat = new PointMat();
        mat.setPointsFromList(points);
        return new MatOfPoint(mat);
    }
}
