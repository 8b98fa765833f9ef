package start;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A plain stand-in for the missing GPU: EGL is not available here (Robolectric has no GL natives,
 * and javax.microedition's EGLContext cannot be shadowed), so the image cropper's question for the
 * largest texture gets the size it falls back to itself when EGL fails.
 */
@Implements(className = "com.canhub.cropper.BitmapUtils")
public class NoGpu {

    @Implementation
    protected int getMaxTextureSize() {
        // Answers the cropper's own fallback without touching EGL, with the same value on every
        // call.
        return 2048;
    }
}
