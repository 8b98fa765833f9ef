package solmenia.app.translatez.application;

import android.app.Application;

import app.translate.util.LanguageLoader;
import io.realm.Realm;

public class MainApplication extends Application {
    private static MainApplication instance;

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Realm.init(this);
        LanguageLoader.load(this);
    }
}
