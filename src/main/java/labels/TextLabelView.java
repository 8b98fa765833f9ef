/*
 * Draws text labels over a background bitmap and turns taps and long presses into listener calls.
 * onMeasure records the view size and calls layoutLabels. That method maps each Place's corners
 * from bitmap pixels into view pixels with an aspect-preserving centred fit, finds the largest
 * wrapped text size for each box, and merges overlapping boxes into shared TextBlockItem entries.
 * onDraw paints each label's selected layout rotated to its box angle. onTouchEvent, the delayed
 * long-press runnable and checkLabelHit share touchHeld, longPressed, downX, downY and selected.
 */
package labels;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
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

public class TextLabelView extends View {
	private Bitmap background;
	/**
	 * Raw list of Place objects; the constructor stores the caller's list reference as given.
	 */
	private List items = new ArrayList();
	private int width;
	private int height;
	/**
	 * TextBlockItem entries rebuilt from items by layoutLabels and read by onDraw and hit-testing.
	 */
	private final ArrayList labels = new ArrayList();
	private DrawCallback callback;
	private OnLabelTouchListener listener;
	/**
	 * True from ACTION_DOWN until the finger drifts 15 pixels, lifts or the gesture ends; the
	 * long-press runnable and checkLabelHit do nothing once it is false.
	 */
	private boolean touchHeld = false;
	private float downX;
	private float downY;
	/**
	 * Set when the long-press runnable fires, so the following ACTION_UP does not also report a
	 * tap.
	 */
	private boolean longPressed = false;
	/**
	 * Last label hit; a hit overwrites it, but a miss never clears it.
	 */
	private TextBlockItem selected = null;
	/**
	 * Posts the long-press runnable 500 ms after ACTION_DOWN; it is removed on large movement,
	 * lift or any other action.
	 */
	final Handler longPressHandler = new Handler();

	Runnable longPressRunnable = new Runnable() {
		@Override
		public void run() {
			if (!touchHeld)
				return;
			longPressed = true;
			boolean found = false;
			// Paddings 5, 15, 25 and 35 are tried in turn, so the tightest padding that reaches a
			// label decides the selection.
			for (int i = 5; i <= 35; i += 10) {
				found = findLabelAt(i, downX, downY, true);
				if (found)
					break;
			}
			// Because selected survives a miss, a long press on empty space reports the previous
			// label's item with found false; with no earlier hit nothing is reported.
			if (selected != null)
				listener.onItemTouched(selected.getSelectedItem().getName(), selected.getSelectedItem().getAddress(), selected.getSelectedItem().getNote(), found);
		}
	};

	public TextLabelView(Context context, Bitmap background, List items, DrawCallback callback) {
		super(context);
		this.items = items;
		this.background = background;
		this.callback = callback;
	}

	/**
	 * Searches sizes from 5 to 200 for the largest whose wrapped height stays under height plus 5.
	 * Sizes double while they fit (5, 10, 20, 40, 80, 160, then 180 as halfway to 200). After a
	 * miss, the next try is the midpoint of the last fitting and failing sizes, so 160 and 180
	 * give 170. It stops when two estimates differ by 0.5 or less, or after 100 rounds, and
	 * returns the smaller one. If 5 already fails, it returns 5.
	 */
	private float fitTextSize(String text, int width, int height, TextPaint paint) {
		// Binary search for max text size
		float minSize = 5;
		float maxSize = 200;
		float prevMinSize = minSize;
		int iterations = 0;
		paint.setTextSize(minSize);

		do {
			++iterations;
			if (measureTextHeight(text, paint, width, minSize) < height + 5.0f) {
				prevMinSize = minSize;

				float nextSize = minSize * 2;

				if (nextSize > maxSize)
					nextSize = minSize + (maxSize - minSize) / 2.0f;

				paint.setTextSize(nextSize);

				minSize = nextSize;
			} else {
				// The paint size is not set here because measureTextHeight sets it on every call.
				maxSize = Math.max(prevMinSize, minSize);
				minSize = Math.min(prevMinSize, minSize) + Math.abs(prevMinSize - minSize) / 2.0f;
			}
		} while (Math.abs(prevMinSize - minSize) > 0.5 && iterations < 100);

		return Math.min(prevMinSize, minSize);
	}

	/**
	 * Needs width and height from onMeasure; without a background it returns before clearing, so
	 * labels keeps its earlier contents.
	 */
	private void layoutLabels() {
		if (background == null)
			return;
		// Base the layout on the view dimensions and the image dimensions and
		// its initial width in the layout
		float ratioThis = (float) this.width / (float) this.height;
		float ratioImage = (float) this.background.getWidth() / (float) this.background.getHeight();
		float imageScale = 0.0f;
		float offsetX = 0.0f;
		float offsetY = 0.0f;
		// For a 1000x500 view and an 800x600 bitmap, the bitmap is relatively taller. The else
		// branch scales by 500/600 and shifts x by (1200 - 800) * 0.833 / 2, about 167, which
		// centres the 667-pixel-wide image.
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

		// Clearing first makes each measure pass rebuild every label from items.
		labels.clear();

		// Layout the view
		for (Iterator iterator = this.items.iterator(); iterator.hasNext();) {
			Place item = (Place) iterator.next();

			// Initial bounding box in view coordinates
			Quadrilateral boundingBox = new Quadrilateral((int) (item.getBounds().getX1() * imageScale + offsetX), (int) (item.getBounds().getY1() * imageScale + offsetY), (int) (item.getBounds().getX2() * imageScale + offsetX),
					(int) (item.getBounds().getY2() * imageScale + offsetY), (int) (item.getBounds().getX4() * imageScale + offsetX), (int) (item.getBounds().getY4() * imageScale + offsetY), (int) (item.getBounds().getX3() * imageScale + offsetX),
					(int) (item.getBounds().getY3() * imageScale + offsetY), item.getBounds().isFlipped());

			// Measure the text's rectangular bounding box
			float boundsWidth = (float) boundingBox.getFirstSideLength();
			float boundsHeight = (float) boundingBox.getSideLength();

			if (!item.isVisible()) {
				// Swap the box sides so the text is laid out horizontally
				float temp = boundsWidth;
				boundsWidth = boundsHeight;
				boundsHeight = temp;
			}

			// Each item gets its own TextPaint because each StaticLayout built from it keeps
			// drawing with that paint; sharing one would change earlier labels' size and colour.
			TextPaint paint = new TextPaint();
			paint.setAntiAlias(true);

			String text = item.getAddress();

			// Fit text in box, with word wrapping.
			int targetWidth = (int) boundsWidth;
			// The fitted size is applied before the overlap check, so either path below builds its
			// layout at this size.
			float textSize = fitTextSize(text, (int) boundsWidth, (int) boundsHeight, paint);
			paint.setTextSize(textSize);

			// If text overlaps with an existing piece, add this text to the
			// other piece
			boolean addedToLabel = false;
			TextBlockItem topLabel = null;

			// Walking from the end lets labels.remove(i) drop an entry without shifting entries
			// not yet visited. The first overlapping label gets the new item, and each later
			// overlapping label is folded into it, so one Place can join two labels.
			for (int i = labels.size() - 1; i >= 0; --i) {
				TextBlockItem label = (TextBlockItem) labels.get(i);
				if (label.overlaps(boundingBox))
					if (!addedToLabel) {
						topLabel = label;
						procAddedToLabel(text, boundingBox, targetWidth, paint, topLabel, item);
						addedToLabel = true;
					} else {
						// Move the items of this overlapping label into the
						// first overlapping label and drop it from the list
						for (int j = 0; j < label.items.size(); ++j) {
							StaticLayout layout;
							// The first item of a folded label contributes its yellow baseLayout
							// rather than the white layout it was created with, matching the
							// yellow used for added items.
							if (j == 0)
								layout = label.baseLayout;
							else
								layout = (StaticLayout) label.layouts.get(j);

							topLabel.addItemWithLayout((Place) label.items.get(j), (Quadrilateral) label.bounds.get(j), layout);
						}

						labels.remove(i);
					}
			}

			// No overlap, so the item starts its own label.
			if (!addedToLabel)
				procNewLabel(text, boundingBox, targetWidth, paint, item);
		}
	}

	/**
	 * Builds a white layout for the label's own item and a yellow baseLayout of the same text and
	 * size, which is used if this label is later folded into another.
	 */
	private void procNewLabel(String text, Quadrilateral boundingBox, int targetWidth, TextPaint paint, Place item) {
		paint.setColor(Color.WHITE);

		StaticLayout textLayout = new StaticLayout(text, paint, targetWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

		TextBlockItem textBlock = new TextBlockItem(item, boundingBox, textLayout);

		TextPaint baseTextPaint = new TextPaint();
		baseTextPaint.setAntiAlias(true);
		baseTextPaint.setTextSize(textLayout.getPaint().getTextSize());
		baseTextPaint.setColor(Color.YELLOW);

		textBlock.baseLayout = new StaticLayout(text, baseTextPaint, targetWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
		labels.add(textBlock);
	}

	private void procAddedToLabel(String text, Quadrilateral boundingBox, int targetWidth, TextPaint paint, TextBlockItem label, Place item) {

		paint.setColor(Color.YELLOW);

		// The colour is set first because the new layout draws with this paint.
		label.addItemWithLayout(item, boundingBox, new StaticLayout(text, paint, targetWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false));

	}

	/**
	 * Returns the total wrapped height in pixels and leaves the paint at the tested size.
	 */
	private int measureTextHeight(CharSequence source, TextPaint paint, int width, float size) {
		paint.setTextSize(size);
		StaticLayout layout = new StaticLayout(source, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
		return layout.getHeight();
	}

	/**
	 * The first label in list order whose selected bounds, inflated by padding, contain the point
	 * is stored in selected. On a miss, selected is left unchanged. When longPress is false,
	 * single-item labels are skipped.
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
	 * Same padding sweep as the long press, but findLabelAt is called with longPress false. It
	 * returns false when movement has already cancelled the gesture.
	 */
	private boolean checkLabelHit() {
		if (!touchHeld)
			return false;
		longPressed = true;
		boolean found = false;
		for (int i = 5; i <= 35; i += 10) {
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
			// This value picks the placement branch; layoutLabels swapped the box sides when it
			// was false.
			boolean flipped = item.isVisible();

			float boundsWidth = (float) boundingBox.getFirstSideLength();

			Layout textLayout = label.getSelectedLayout();

			// Rotate the canvas before drawing the text, to draw at an angle
			canvas.save();

			float x;
			float y;

			if (flipped) {
				x = boundingBox.getX1();
				// Centres the wrapped block across the box: a 60-pixel layout in a 40-pixel side
				// starts 10 pixels above Y1.
				y = boundingBox.getY1() - (textLayout.getHeight() - (float) boundingBox.getSideLength()) / 2.0f;
				canvas.rotate(boundingBox.getAngle(), boundingBox.getX1(), boundingBox.getY1());
			} else {
				x = boundingBox.getX1();
				// Here the block starts a full first-side length above Y1.
				y = boundingBox.getY1() - boundsWidth;
				canvas.rotate(boundingBox.getAngle(), boundingBox.getX1(), boundingBox.getY1());
			}
			// Layout.draw paints from the canvas origin, so this translation sets where the
			// block's top-left corner lands.
			canvas.translate(x, y);

			textLayout.draw(canvas);
			canvas.restore();
		}
		// Reports the end of the pass only when a callback was supplied.
		if (callback != null)
			callback.onDrawFinished();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the spec sizes whatever their mode and redoes the label layout on every measure
		// pass.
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
				// Holding for 500 ms without leaving the 15-pixel box or lifting fires the
				// long-press runnable.
				longPressHandler.postDelayed(longPressRunnable, 500);
				return true;
			case (MotionEvent.ACTION_MOVE):
				// Cancel when finger moves out of long click padding
				if (touchHeld) {
					float dx = Math.abs(event.getX() - downX);
					float dy = Math.abs(event.getY() - downY);
					// Jitter under 15 pixels on both axes keeps the press alive.
					if (dx < 15 && dy < 15) {
						return true;
					}
				}
				touchHeld = false;
				longPressed = false;
				longPressHandler.removeCallbacks(longPressRunnable);
				return true;
			case (MotionEvent.ACTION_UP):
				// Single click
				if (!longPressed) {
					if (checkLabelHit()) {
						listener.onLabelClicked(selected);
					} else {
						listener.onItemTouched(null, null, null, false);
					}
				}
				touchHeld = false;
				longPressed = false;
				longPressHandler.removeCallbacks(longPressRunnable);
				return true;
			// Any other action, such as cancel, resets the gesture; returning true keeps this view
			// receiving the rest of the gesture.
			default:
				touchHeld = false;
				longPressed = false;
				longPressHandler.removeCallbacks(longPressRunnable);
				return true;
		}
	}

	/**
	 * Must be set before touches arrive, because the touch paths call the listener directly.
	 */
	public void setOnViewTouchedListener(OnLabelTouchListener callback) {
		listener = callback;
	}

}
