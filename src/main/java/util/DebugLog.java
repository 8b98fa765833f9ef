package util;

import android.util.Log;

/**
 * Debug logging; long texts are logged in pieces, since logcat cuts a line at about 4000
 * characters.
 */
public abstract class DebugLog {
    private static final int MAX_LINE = 4000;

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logText(String tag, String text) {
        // Cuts at fixed counts, so a word may straddle two lines. An empty text logs nothing.
        for (int start = 0; start < text.length(); start += MAX_LINE) {
            Log.d(tag, text.substring(start, Math.min(text.length(), start + MAX_LINE)));
        }
    }
}
