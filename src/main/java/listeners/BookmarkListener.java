package listeners;

/**
 * What the saved-translation lists ask of the activity that hosts them. isBookmarkList is true for
 * the list of recent entries (BookmarkFragment) and false for the starred one.
 */
public interface BookmarkListener {

    void openItem(String id, boolean isBookmarkList);

    void onSelectionChanged();

    /**
     * Each list reports on its own, so the other list may not exist yet.
     */
    void onItemsChanged(boolean hasItems, boolean isBookmarkList);
}
