package listeners;

/**
 * Called when an interstitial ad is over, or at once when there is none to show.
 */
public interface AdCallback {
    /**
     * Resume whatever waited on the ad here. This also runs when no ad showed.
     */
    void onAdFinished();
}
