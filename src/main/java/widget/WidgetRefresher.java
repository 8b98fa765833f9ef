/*
 * Lazily created singleton that sends an update broadcast to each widget provider in this app's
 * package, carrying the ids of that provider's placed widgets.
 */
package widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;

import solmenia.app.translatez.application.MainApplication;

/**
 * Asks the home-screen widgets of this app, if any are placed, to update after the saved data
 * changed.
 */
public class WidgetRefresher {
    private static WidgetRefresher instance;

    private WidgetRefresher() {
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized WidgetRefresher getInstance() {
        if (instance == null) {
            instance = new WidgetRefresher();
        }
        return instance;
    }

    public void refresh() {
        Context context = MainApplication.getInstance();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager == null) {
            return;
        }
        for (AppWidgetProviderInfo provider : manager.getInstalledProviders()) {
            // getInstalledProviders lists the providers of every app, so only those in this
            // package are asked to update.
            if (provider.provider.getPackageName().equals(context.getPackageName())) {
                Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider.provider);
                // The ids name the placed widgets to redraw; with none placed the array is empty.
                update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, manager.getAppWidgetIds(provider.provider));
                context.sendBroadcast(update);
            }
        }
    }
}
