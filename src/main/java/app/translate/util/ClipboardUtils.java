package app.translate.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

/**
 * Helpers for the system clipboard with plain text only.
 */
public abstract class ClipboardUtils {

    // Copy text to clipboard
    public static void copyToClipboard(Context context, String text) {
        // Get the ClipboardManager service
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        // Create a ClipData object
        ClipData clip = ClipData.newPlainText("Copied Text", text);

        // Set the primary clip to the clipboard
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);

            // Show a toast as feedback
            Toast.makeText(context, "Copied to Clipboard!", Toast.LENGTH_SHORT).show();
        }
    }

    // Read text from clipboard
    public static String getClipboardText(Context context) {
        // Get the ClipboardManager service
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        // Ensure the clipboard has text and handle potential null references
        if (clipboard != null && clipboard.getPrimaryClip() != null) {
            ClipData clipData = clipboard.getPrimaryClip();
            // Only the first item of a multi-item clip is read; text is coerced with toString, so
            // styled text loses its spans.
            ClipData.Item item = clipData.getItemAt(0);

            if (item.getText() != null) {
                return item.getText().toString();
            }
        }
        // Return an empty string if no valid clipboard content is found
        return "";
    }

    /**
     * Reports any primary clip, not only text, and does not guard against a null manager.
     */
    public static boolean hasClipboardText(Context context) {
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip();
    }
}
