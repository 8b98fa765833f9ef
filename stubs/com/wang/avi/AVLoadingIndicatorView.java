// Stand-in for AVLoadingIndicatorView (com.wang.avi, whose repository is gone): a Material
// circular progress indicator under the library's name.
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.progressindicator.CircularProgressIndicator;

public class AVLoadingIndicatorView extends CircularProgressIndicator {

    /**
     * Attributes of the library, such as indicatorName, are not read here.
     */
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
