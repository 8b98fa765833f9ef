package solmenia.app.translatez.application;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.api.services.vision.v1.model.BatchAnnotateImagesResponse;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.OfflineTranslator;
import app.translate.util.LanguageLoader;
import io.realm.Realm;
import ocr.VisionResult;
import solmenia.app.translatez.di.AppComponent;
import solmenia.app.translatez.di.DaggerAppComponent;

/**
 * Holds the one app instance and the shared state the screens read, so it outlives any activity.
 */
public class MainApplication extends Application {
    private static MainApplication instance;
    private static AppComponent appComponent;

    public final OfflineTranslator offlineModelManager = OfflineTranslator.getInstance();

    /**
     * The photo screen's last text detection, cloud or on-device, kept for mode switches and
     * language changes.
     */
    public BatchAnnotateImagesResponse lastCloudResponse;
    public VisionResult lastOfflineResult;
    // Gallery picks refused by the daily quota.
    public int blockedPickCount;

    public static MainApplication getInstance() {
        return instance;
    }

    public static AppComponent getAppComponent() {
        return appComponent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first: logEvent, the user-property helpers and ConnectivityReceiver all read it, and
        // calling them before onCreate throws a NullPointerException.
        instance = this;
        appComponent = DaggerAppComponent.create();
        // Must come before any Realm.getDefaultInstance call.
        Realm.init(this);
        LanguageLoader.load(this);
    }

    public static void logEvent(String name, float value) {
        Bundle params = new Bundle();
        params.putFloat("value", value);
        FirebaseAnalytics.getInstance(instance).logEvent(name, params);
    }

    /**
     * The user properties sent to analytics, kept across starts.
     */
    public static JSONObject getUserProperties() {
        try {
            // Unreadable stored JSON gives an empty object rather than an error.
            return new JSONObject(instance.getSharedPreferences("user_properties", Context.MODE_PRIVATE)
                    .getString("properties", "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static void setUserProperty(String key, int value) {
        try {
            JSONObject properties = getUserProperties().put(key, value);
            instance.getSharedPreferences("user_properties", Context.MODE_PRIVATE).edit()
                    .putString("properties", properties.toString()).apply();
        } catch (JSONException e) {
            // A rejected put stores nothing and sends nothing to analytics.
            return;
        }
        // Sent after the local save, so the stored copy is never behind.
        FirebaseAnalytics.getInstance(instance).setUserProperty(key, String.valueOf(value));
    }
}
