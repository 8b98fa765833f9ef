/*
 * Static accessors over one SharedPreferences file, "model_prefs", looked up again on each call.
 * The setters save with apply, so reads see a new value at once while the disk write happens in
 * the background. The photo-translation count is kept per day. refreshUsage is the only step that
 * resets it, so call it before reading or incrementing to drop a count left from an earlier day.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.model.EngineType;
import solmenia.app.translatez.application.MainApplication;

/**
 * The app's stored settings: the premium toggle, the notification checkbox, the first-run flags,
 * the selected engine and today's count of photo translations.
 */
public abstract class ModelPrefs {
    private static final String KEY_TOGGLE = "toggle_enabled";
    private static final String KEY_NOTIFICATION = "notification_enabled";
    private static final String KEY_LANGUAGES_LOADED = "languages_loaded";
    private static final String KEY_AUTO_DETECT_SET = "auto_detect_set";
    private static final String KEY_MODEL = "selected_model";
    private static final String KEY_USAGE_DAY = "usage_day";
    private static final String KEY_USAGE_COUNT = "usage_count";

    /**
     * Needs MainApplication to exist before any accessor here runs.
     */
    private static SharedPreferences prefs() {
        return MainApplication.getInstance().getSharedPreferences("model_prefs", Context.MODE_PRIVATE);
    }

    private static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * Writes the pending changes to storage now.
     */
    public static void save() {
        prefs().edit().commit();
    }

    public static boolean isToggleEnabled() {
        return prefs().getBoolean(KEY_TOGGLE, false);
    }

    public static void setToggleEnabled(boolean enabled) {
        putBoolean(KEY_TOGGLE, enabled);
    }

    public static boolean isNotificationEnabled() {
        return prefs().getBoolean(KEY_NOTIFICATION, false);
    }

    public static void setNotificationEnabled(boolean enabled) {
        putBoolean(KEY_NOTIFICATION, enabled);
    }

    public static boolean isLanguagesLoaded() {
        return prefs().getBoolean(KEY_LANGUAGES_LOADED, false);
    }

    public static void setLanguagesLoaded(boolean loaded) {
        putBoolean(KEY_LANGUAGES_LOADED, loaded);
    }

    public static boolean isAutoDetectSet() {
        return prefs().getBoolean(KEY_AUTO_DETECT_SET, false);
    }

    public static String getSelectedModel() {
        // If no engine was ever chosen, this returns the standard engine's id.
        return prefs().getString(KEY_MODEL, EngineType.STANDARD.getId());
    }

    public static void setSelectedModel(String modelId) {
        prefs().edit().putString(KEY_MODEL, modelId).apply();
    }

    public static int getUsageCount() {
        return prefs().getInt(KEY_USAGE_COUNT, 0);
    }

    public static void incrementUsage() {
        // Adds one to the stored count, for example 4 becomes 5. It does not check the day itself.
        prefs().edit().putInt(KEY_USAGE_COUNT, getUsageCount() + 1).apply();
    }

    /**
     * Starts the count again when the day has changed since it was last refreshed.
     */
    public static void refreshUsage() {
        // Locale.US keeps the digits ASCII, so the stored day string compares equal whatever the
        // device locale is.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // On first run the stored day is null, so the count is reset and today is recorded. Later
        // calls on the same day change nothing.
        if (!today.equals(prefs().getString(KEY_USAGE_DAY, null))) {
            prefs().edit().putString(KEY_USAGE_DAY, today).putInt(KEY_USAGE_COUNT, 0).apply();
        }
    }
}
