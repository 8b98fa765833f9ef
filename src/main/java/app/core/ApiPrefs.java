package app.core;

import android.content.Context;

import solmenia.app.translatez.application.MainApplication;

/**
 * Which online route the standard engine takes: when set, the paid endpoint only; otherwise the
 * free endpoint first and the paid one as its fallback.
 */
public class ApiPrefs {
    private static ApiPrefs instance;

    private ApiPrefs() {
    }

    public static synchronized ApiPrefs getInstance() {
        if (instance == null) {
            instance = new ApiPrefs();
        }
        return instance;
    }

    /**
     * Read on every call, so a change takes effect at once. False until the value is stored.
     */
    public boolean isPaidApi() {
        return MainApplication.getInstance().getSharedPreferences("api_prefs", Context.MODE_PRIVATE)
                .getBoolean("paid_api", false);
    }
}
