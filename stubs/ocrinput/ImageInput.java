// Stand-in for the on-device text recogniser's input image (an ML-Kit-like recogniser, renamed):
// a bitmap and the clockwise rotation that makes it upright.
package ocrinput;

import android.graphics.Bitmap;

public final class ImageInput {
    private final Bitmap bitmap;
    private final int rotationDegrees;

    private ImageInput(Bitmap bitmap, int rotationDegrees) {
        this.bitmap = bitmap;
        this.rotationDegrees = rotationDegrees;
    }

    public static ImageInput fromBitmap(Bitmap bitmap, int rotationDegrees) {
        if (rotationDegrees % 90 != 0) {
            throw new IllegalArgumentException("Rotation must be a multiple of 90: " + rotationDegrees);
        }
        return new ImageInput(bitmap, rotationDegrees);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }
}
