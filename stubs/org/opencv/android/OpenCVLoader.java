// Stand-in for OpenCV's Android loader (the org.opencv.android part of OpenCV's Android package,
// whose natives are Android's): loads the natives that org.openpnp:opencv ships for this machine.
package org.opencv.android;

import nu.pattern.OpenCV;

public class OpenCVLoader {

    public static boolean initDebug() {
        try {
            OpenCV.loadLocally();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
