// Stand-in for the native-ads template view (a source module of Google's native templates, not
// published): an empty view that stays hidden while it has no ad.
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.ads.nativead.NativeAd;

public class TemplateView extends View {

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd nativeAd) {
        setVisibility(nativeAd == null ? GONE : VISIBLE);
    }
}
