package app.core;

import android.app.Activity;

import com.google.android.gms.ads.nativead.NativeAd;

import listeners.AdCallback;

/**
 * Interstitial, rewarded and native ads. No ad network is part of this build, so no ad is ever
 * loaded: nothing is ready to show, and whoever waits for an ad goes on at once.
 */
public class AdManager {
    private static AdManager instance;
    private int actionCount = 0;
    /**
     * Never assigned here, so getNativeAd always returns null.
     */
    private NativeAd nativeAd;

    private AdManager() {
    }

    /**
     * Created lazily. The lock makes all threads share one instance.
     */
    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public boolean canShowAd() {
        return false;
    }

    public boolean isRewardedAdReady() {
        return false;
    }

    /**
     * Counts the user's translations, which decide when an interstitial is due.
     */
    public void increaseActionCount(int count) {
        actionCount += count;
    }

    /**
     * Ignores the activity and flags and calls the callback at once, on the calling thread. A null
     * callback is allowed.
     */
    public void showInterstitialAd(Activity activity, boolean immediately, boolean countAction, AdCallback callback) {
        if (callback != null) {
            callback.onAdFinished();
        }
    }

    public void showRewardedAd(Activity activity) {
        // There is never a rewarded ad to show.
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }
}
