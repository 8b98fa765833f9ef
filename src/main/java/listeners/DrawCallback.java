package listeners;

/**
 * Called by the overlay views at the end of every draw.
 */
public interface DrawCallback {
    /**
     * Runs once per draw, so anything done here repeats every frame.
     */
    void onDrawFinished();
}
