// Stand-in for the on-device text recogniser's options (an ML-Kit-like recogniser, renamed): only
// the default options, which the tesseract-backed stand-in takes as they are.
package ocrconfig;

public final class VisionConfig {
    public static final VisionConfig DEFAULT = new VisionConfig();

    private VisionConfig() {
    }
}
