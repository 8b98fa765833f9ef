package app.translate.util;

/**
 * The Cloud Translation API key, given to the app with the translatez.translate.key setting.
 */
public abstract class ApiKeyProvider {

    public static String getApiKey() {
        // Read on every call. When the setting is absent, this is an empty string, not null.
        return System.getProperty("translatez.translate.key", "");
    }
}
