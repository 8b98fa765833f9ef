package labels;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import listeners.DrawCallback;
import listeners.OnLabelTouchListener;

import app.model.Place;
import app.model.Quadrilateral;
import app.model.TextBlockItem;

/**
 * Draws each label's address as one line of text sized to fit its box, with the size recomputed on
 * every draw. Overlapping places share one TextBlockItem.
 */
public class PaintLabelView extends View {
	private Bitmap background;
	private Paint paint;
	private List items = new ArrayList();
	private int width;
	private int height;
	private final ArrayList labels = new ArrayList();
	private DrawCallback callback;
	private OnLabelTouchListener listener;
	private boolean touchHeld = false;
	private float downX;
	private float downY;
	private boolean longPressed = false;
	private TextBlockItem selected = null;
	final Handler longPressHandler = new Handler();
	
	/**
	 * Fires 500 ms after ACTION_DOWN unless a move or up cancels it. It tries paddings 5, 15, 25
	 * and 35 and stops at the first hit. selected may hold an earlier hit, and found reports
	 * whether this press hit anything.
	 */
	Runnable longPressRunnable = new Runnable() {
		@Override
		public void run()
		{
			if (!touchHeld)
				return;
			longPressed = true;
			boolean found = false;
			for (int i = 5; i <= 35; i += 10)
			{
				found = findLabelAt(i, downX, downY, true);
				if (found)
					break;
			}
			if (selected != null)
				listener.onItemTouched(selected.getSelectedItem().getName(), selected.getSelectedItem().getAddress(), selected.getSelectedItem().getNote(), found);
		}
	};

	public PaintLabelView(Context context, Bitmap background, List items, DrawCallback callback) {
		super(context);
		this.items = items;
		this.background = background;
		this.callback = callback;

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
	}

	/**
	 * Returns 0 for null text or paint. Otherwise it finds the largest size from 5 to 200 whose
	 * single-line bounds are strictly smaller than both limits. The size doubles while it fits,
	 * then bisects. If 40 fits and 80 does not, 60 is tried next. It stops when estimates are
	 * within 0.5 or after 100 rounds.
	 */
	private float fitTextSize(String text, Paint paint, float width, float height) {
		if (text == null || paint == null)
			return 0.0f;

		// Binary search for max text size
		float minSize = 5;
		float maxSize = 200;
		float prevMinSize = minSize;
		int iterations = 0;
		Rect measureBounds = new Rect();
		paint.setTextSize(minSize);

		do {
			++iterations;

			paint.getTextBounds(text, 0, text.length(), measureBounds);

			// If not under target dimensions
			if (measureBounds.width() >= width || measureBounds.height() >= height) {

				// Set max size
				maxSize = Math.max(prevMinSize, minSize);

				// Next try halfway between the last two sizes
				minSize = Math.min(prevMinSize, minSize) + Math.abs(prevMinSize - minSize) / 2.0f;
			} else {
				// Under target bounds
				prevMinSize = minSize;

				// Next try double
				float nextSize = minSize * 2;

				// If ratio extends beyond max, go halfway there
				if (nextSize > maxSize)
					nextSize = minSize + (maxSize - minSize) / 2.0f;

				minSize = nextSize;
			}

			// Set the new size
			paint.setTextSize(minSize);

			// Stop at delta 0.5 between size estimates, or 100 iterations
		} while (Math.abs(prevMinSize - minSize) > 0.5 && iterations < 100);

		return Math.min(prevMinSize, minSize);
	}

	private void layoutLabels() {
		if (this.background == null)
			return;

		// Base the layout on the view dimensions and the image dimensions and
		// its initial width in the layout
		float ratioThis = (float) this.width / (float) this.height;
		// Aspect-fit with centring. For a 1000x500 view and a 400x400 image, the scale is 1.25 and
		// offsetX = (800 - 400) * 1.25 / 2 = 250.
		float ratioImage = (float) this.background.getWidth() / (float) this.background.getHeight();
		float imageScale = 0.0f;
		float offsetX = 0.0f;
		float offsetY = 0.0f;
		if (ratioImage > ratioThis) {
			// Use full width
			imageScale = (float) this.width / (float) this.background.getWidth();
			float heightRatio = this.background.getWidth() / ratioThis;
			offsetY = ((heightRatio - this.background.getHeight()) * imageScale) / 2.0f;
		} else {
			// Use full height
			float widthRatio = this.background.getHeight() * ratioThis;
			imageScale = (float) this.height / (float) this.background.getHeight();
			offsetX = ((widthRatio - this.background.getWidth()) * imageScale) / 2.0f;
		}

		// Labels are rebuilt from scratch on every measure pass.
		labels.clear();

		// Layout the view
		for (Iterator iterator = this.items.iterator(); iterator.hasNext();) {
			Place item = (Place) iterator.next();

			// Initial bounding box in view coordinates
			Quadrilateral boundingBox = new Quadrilateral((int) (item.getBounds().getX1() * imageScale + offsetX),
					(int) (item.getBounds().getY1() * imageScale + offsetY), (int) (item.getBounds().getX2() * imageScale + offsetX),
					(int) (item.getBounds().getY2() * imageScale + offsetY), (int) (item.getBounds().getX4() * imageScale + offsetX),
					(int) (item.getBounds().getY4() * imageScale + offsetY), (int) (item.getBounds().getX3() * imageScale + offsetX),
					(int) (item.getBounds().getY3() * imageScale + offsetY), item.getBounds().isFlipped());


			// If text overlaps with an existing piece, add this text to the
			// other piece
			boolean addedToLabel = false;
			TextBlockItem topLabel = null;

			// Scans the newest labels first. The first overlap takes the item, and later overlaps
			// are merged in and removed. Going backwards keeps remove(i) from shifting indices not
			// yet visited.
			for (int i = labels.size() - 1; i >= 0; --i) {
				TextBlockItem label = (TextBlockItem) labels.get(i);
				if (label.overlaps(boundingBox))
					if (!addedToLabel) {
						topLabel = label;
						topLabel.addItem(item, boundingBox);
						addedToLabel = true;
					} else {
						// Move the items of this overlapping label into the
						// first overlapping label and drop it from the list
						for (int j = 0; j < label.items.size(); ++j) {
							topLabel.addItem((Place) label.items.get(j), (Quadrilateral) label.bounds.get(j));
						}

						labels.remove(i);
					}
			}

			if (!addedToLabel) {
				labels.add(new TextBlockItem(item, boundingBox));
			}
		}
	}

	/**
	 * The first label in list order whose inflated selected bounds contain the point becomes
	 * selected. A miss leaves selected unchanged. Single-item labels count only when longPress is
	 * true.
	 */
	private boolean findLabelAt(int padding, float x, float y, boolean longPress) {
		boolean found = false;

		// Check if any labels fell under the finger
		for (Iterator i = labels.iterator(); i.hasNext();) {
			TextBlockItem label = (TextBlockItem) i.next();

			// On long press every label counts, otherwise only multi-item labels
			if ((label.hasMultipleItems() || longPress)) {
				if (label.getSelectedBounds().inflate(padding, padding).containsPoint(new Point((int) x, (int) y))) {
					found = true;
					selected = label;
					break;
				}
			}
		}

		return found;
	}

	/**
	 * Sets longPressed as a side effect, and onTouchEvent clears it right after.
	 */
	private boolean checkLabelHit() {
		if (!touchHeld)
			return false;
		longPressed = true;
		boolean found = false;
		for (int i = 5; i <= 35; i += 10)
		{
			found = findLabelAt(i, downX, downY, false);
			if (found)
				break;
		}
		return found;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Iterator i = labels.iterator(); i.hasNext();) {
			TextBlockItem label = (TextBlockItem) i.next();
			Place item = label.getSelectedItem();
			Quadrilateral boundingBox = label.getSelectedBounds();
			float boundsWidth = (float) boundingBox.getFirstSideLength();
			float boundsHeight = (float) boundingBox.getSideLength();
			boolean flipped = item.isVisible();

			// The box sides swap roles when the flag is false, matching the anchor choice below.
			float textWidth = flipped ? boundsWidth : boundsHeight;
			float textHeight = flipped ? boundsHeight : boundsWidth;

			// Fit text in box and store size in paint
			float textSize = fitTextSize(item.getAddress(), paint, textWidth, textHeight);

			// The shared paint is resized and recoloured for every label, so each draw depends on
			// these two lines.
			paint.setTextSize(textSize);
			paint.setColor(label.getHighlightColor());

			// Rotate the canvas before drawing the text, to draw at an angle
			canvas.save();

			float x;
			float y;

			if (flipped) {
				x = boundingBox.getX4();
				// Subtracting the mean of descent and ascent moves the baseline so the glyphs sit
				// centred on the box's mid-line.
				y = boundingBox.getY4() - ((float) boundingBox.getSideLength()) / 2.0f - (paint.descent() + paint.ascent()) / 2.0f;
				// Rotates about the anchor corner, so the text follows the box angle. save and
				// restore must stay paired.
				canvas.rotate(boundingBox.getAngle(), boundingBox.getX4(), boundingBox.getY4());
			} else {
				x = boundingBox.getX1();
				y = boundingBox.getY1() - ((float) boundingBox.getFirstSideLength()) / 2.0f - (paint.descent() + paint.ascent()) / 2.0f;
				canvas.rotate(boundingBox.getAngle(), boundingBox.getX1(), boundingBox.getY1());
			}

			canvas.drawText(item.getAddress(), x, y, paint);

			canvas.restore();
		}
		// callback is not null-checked here, so it must be non-null.
		callback.onDrawFinished();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Layout is redone on every measure pass using the spec sizes directly.
		this.width = View.MeasureSpec.getSize(widthMeasureSpec);
		this.height = View.MeasureSpec.getSize(heightMeasureSpec);

		// Fit text to all labels
		layoutLabels();

		// Set overall size
		setMeasuredDimension(this.width, this.height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case (MotionEvent.ACTION_DOWN):
				touchHeld = true;
				downX = event.getX();
				downY = event.getY();
				longPressed = false;
				// 500 ms hold before the long press fires.
				longPressHandler.postDelayed(longPressRunnable, 500);
				return true;
			case (MotionEvent.ACTION_MOVE): // Cancel when finger moves out of long click padding
				if (touchHeld)
				{
					float dx = Math.abs(event.getX() - downX);
					float dy = Math.abs(event.getY() - downY);
					// Movement under 15 px on both axes still counts as a hold.
					if (dx < 15 && dy < 15)
					{
						return true;
					}
				}
				touchHeld = false;
				longPressed = false;
				longPressHandler.removeCallbacks(longPressRunnable);
				return true;
			case (MotionEvent.ACTION_UP): // Single click
				// Only a tap if the long-press runnable has not fired. listener must be set before
				// touches arrive.
				if (!longPressed) {
					if (checkLabelHit())
					{
						listener.onLabelClicked(selected);
					}
					else
					{
						listener.onItemTouched(null, null, null, false);
					}
				}
				touchHeld = false;
				longPressed = false;
				longPressHandler.removeCallbacks(longPressRunnable);
				return true;
			default:
				touchHeld = false;
				longPressed = false;
				longPressHandler.removeCallbacks(longPressRunnable);
				return true;
		}
	}

	public void setOnViewTouchedListener(OnLabelTouchListener callback) {
		listener = callback;
	}
}
