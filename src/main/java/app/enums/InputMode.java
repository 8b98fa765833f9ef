package app.enums;

/**
 * The screen a saved translation comes from; toString() is stored as its tag.
 */
public enum InputMode {
    /**
     * Lower-case on purpose: the stored tags are "text" and "voice". Renaming a constant changes
     * its tag.
     */
    text,
    voice
}
