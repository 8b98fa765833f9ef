package ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Draws a bitmap fitted into the view and centred, with the same scale and offsets as the label
 * views' layout, so that labels drawn over it line up with the image.
 */
public class ImagePreviewView extends View {
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF target = new RectF();

    public ImagePreviewView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before layout the size is zero, and ratioThis would divide by zero.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float ratioThis = (float) getWidth() / (float) getHeight();
        float ratioImage = (float) bitmap.getWidth() / (float) bitmap.getHeight();
        float imageScale;
        float offsetX = 0.0f;
        float offsetY = 0.0f;
        // An image wider than the view fills its width with equal bars above and below; otherwise
        // it fills the height with bars at the sides. Example: a 2000x1000 image in a 1000x1000
        // view gives scale 0.5 and offsetY ((2000 - 1000) * 0.5) / 2 = 250, so it is drawn at y
        // 250 to 750.
        if (ratioImage > ratioThis) {
            imageScale = (float) getWidth() / (float) bitmap.getWidth();
            offsetY = ((bitmap.getWidth() / ratioThis - bitmap.getHeight()) * imageScale) / 2.0f;
        } else {
            imageScale = (float) getHeight() / (float) bitmap.getHeight();
            offsetX = ((bitmap.getHeight() * ratioThis - bitmap.getWidth()) * imageScale) / 2.0f;
        }
        target.set(offsetX, offsetY, offsetX + bitmap.getWidth() * imageScale,
                offsetY + bitmap.getHeight() * imageScale);
        // A null source rect draws the whole bitmap.
        canvas.drawBitmap(bitmap, null, target, paint);
    }
}
