/*
 * Holds one on/off setting. Until setEnabled is called, isEnabled reads ModelPrefs on every call.
 * After that it returns the value held in memory, which setEnabled also writes through to
 * ModelPrefs.
 */
package app.core;

/**
 * Caches a toggle preference and keeps it in sync with the stored preferences.
 */
public class ToggleStore {
    private static ToggleStore instance;

    private boolean hasOverride = false;
    private boolean overrideValue = true;

    private ToggleStore() {}

    public static synchronized ToggleStore getInstance() {
        if (instance == null) {
            instance = new ToggleStore();
        }
        return instance;
    }

    public boolean isEnabled() {
        return hasOverride ? overrideValue : ModelPrefs.isToggleEnabled();
    }

    public void setEnabled(boolean value) {
        hasOverride = true;
        overrideValue = value;
        ModelPrefs.setToggleEnabled(value);
    }

}
