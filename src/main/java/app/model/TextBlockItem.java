package app.model;

import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * One label of the overlay views: places whose boxes overlap share a label, which shows its first
 * place. A label of one place is white, a merged one yellow, until the user picks a colour.
 */
public class TextBlockItem {

    /**
     * Parallel lists: the same index in each describes one place. A layout entry is null when its
     * place was added without one.
     */
    public final List items = new ArrayList();
    public final List bounds = new ArrayList();
    public final List layouts = new ArrayList();
    public StaticLayout baseLayout;
    public int color = Color.WHITE;

    public TextBlockItem(Place item, Quadrilateral bounds) {
        addItem(item, bounds);
        // Resets the yellow that addItem just set, since a single place is not a merge.
        this.color = Color.WHITE;
    }

    public TextBlockItem(Place item, Quadrilateral bounds, StaticLayout layout) {
        addItemWithLayout(item, bounds, layout);
        this.color = Color.WHITE;
    }

    public void addItem(Place item, Quadrilateral bounds) {
        addItemWithLayout(item, bounds, null);
    }

    public void addItemWithLayout(Place item, Quadrilateral bounds, StaticLayout layout) {
        this.items.add(item);
        this.bounds.add(bounds);
        this.layouts.add(layout);
        // Any place added after the first marks the label as merged.
        this.color = Color.YELLOW;
    }

    /**
     * Compares the enclosing rectangles of the other box and of each box of this label.
     */
    public boolean overlaps(Quadrilateral other) {
        for (Object box : this.bounds) {
            Quadrilateral mine = (Quadrilateral) box;
            // Strict comparisons, so boxes that only touch do not overlap. Example: x spans 0..10
            // and 10..20 fail on 10 < 10.
            if (minX(mine) < maxX(other) && minX(other) < maxX(mine) && minY(mine) < maxY(other) && minY(other) < maxY(mine)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasMultipleItems() {
        return this.items.size() > 1;
    }

    /**
     * Never empty: both constructors add a place.
     */
    public Place getSelectedItem() {
        return (Place) this.items.get(0);
    }

    public Quadrilateral getSelectedBounds() {
        return (Quadrilateral) this.bounds.get(0);
    }

    /**
     * Null when the first place was added without a layout.
     */
    public Layout getSelectedLayout() {
        return (Layout) this.layouts.get(0);
    }

    public int getHighlightColor() {
        return this.color;
    }

    /**
     * The translated text that the label shows.
     */
    public String getText() {
        return getSelectedItem().getAddress();
    }

    private static int minX(Quadrilateral q) {
        return Math.min(Math.min(q.getX1(), q.getX2()), Math.min(q.getX3(), q.getX4()));
    }

    private static int maxX(Quadrilateral q) {
        return Math.max(Math.max(q.getX1(), q.getX2()), Math.max(q.getX3(), q.getX4()));
    }

    private static int minY(Quadrilateral q) {
        return Math.min(Math.min(q.getY1(), q.getY2()), Math.min(q.getY3(), q.getY4()));
    }

    private static int maxY(Quadrilateral q) {
        return Math.max(Math.max(q.getY1(), q.getY2()), Math.max(q.getY3(), q.getY4()));
    }
}
