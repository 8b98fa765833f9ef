package listeners;

import app.model.TextBlockItem;

/**
 * Touches on the overlay views' labels.
 */
public interface OnLabelTouchListener {

    /**
     * A long press, with the place's texts and whether the press hit a label; a tap on no label
     * passes nulls and false.
     */
    void onItemTouched(String name, String address, String note, boolean found);

    /**
     * A tap on a label that holds several places.
     */
    void onLabelClicked(TextBlockItem label);
}
