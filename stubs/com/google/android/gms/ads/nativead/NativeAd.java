// Stand-in for the Google Mobile Ads native ad (the ads SDK is not part of this build): no ad is
// ever delivered, so no instance is made.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
}
