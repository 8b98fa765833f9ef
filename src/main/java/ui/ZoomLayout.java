package ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

/**
 * Holds the image and its overlays one over the other and zooms them together with two fingers;
 * one-finger touches go on to the overlays.
 */
public class ZoomLayout extends FrameLayout {
    /**
     * Zoom is a multiple of the fitted size.
     */
    private static final float MAX_ZOOM = 4.0f;
    private final ScaleGestureDetector detector;
    private float zoom = 1.0f;

    public ZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector gesture) {
                // Clamped to 1 to 4, so content never shrinks below its fitted size.
                setZoom(Math.max(1.0f, Math.min(MAX_ZOOM, zoom * gesture.getScaleFactor())));
                return true;
            }
        });
    }

    /**
     * Keeps the content below the bars that cover the top of the screen.
     */
    public void setTopInset(int inset) {
        // Only the top padding changes.
        setPadding(getPaddingLeft(), inset, getPaddingRight(), getPaddingBottom());
    }

    public void resetZoom() {
        setZoom(1.0f);
    }

    private void setZoom(float value) {
        zoom = value;
        for (int i = 0; i < getChildCount(); i++) {
            // Every child gets the same scale about its own pivot, which defaults to the centre,
            // so overlays stay on the image.
            getChildAt(i).setScaleX(zoom);
            getChildAt(i).setScaleY(zoom);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only multi-finger gestures are taken, so single taps still reach the overlays. Once
        // taken, the children get a cancel event and later events come to onTouchEvent.
        return event.getPointerCount() > 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
