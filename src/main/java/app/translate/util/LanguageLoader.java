/*
 * Seeds the language table and the default language selections on first launch. load parses the
 * languages.json asset into Language rows and inserts them in one batch. It then saves three
 * selections: a detect entry, a from entry, and a to entry matching the device language. A
 * ModelPrefs flag keeps this to one run. Later calls only redo the detect selection, and only when
 * ModelPrefs reports it is not set.
 */
package app.translate.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.core.ModelPrefs;
import app.core.DatabaseManager;
import app.model.Language;
import app.model.LanguageSelection;

import app.enums.LanguageDirection;
import app.enums.TranslationMode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LanguageLoader {

    public static void load(Context context) {
        if (!ModelPrefs.isLanguagesLoaded()) {
            try {
                // Read and parse JSON from assets
                parseAndSaveLanguages(context);
                setupDefaults(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set and saved even when parsing or setup threw, since the catch above swallows the
            // error. Later launches then take only the else branch.
            ModelPrefs.setLanguagesLoaded(true);
            ModelPrefs.save();
        } else {
            if (!ModelPrefs.isAutoDetectSet()) {
                setupAutoDetect();
                ModelPrefs.save();
            }
        }
    }

    /**
     * Each entry must supply all seven fields. A missing or mistyped field throws JSONException
     * before insertLanguages, so no partial list is written.
     */
    private static void parseAndSaveLanguages(Context context) throws JSONException {
        String json = readLanguagesJson(context);
        JSONObject jsonObject = new JSONObject(json);
        JSONArray languagesArray = jsonObject.getJSONArray("languages");

        List<Language> languages = new ArrayList<>();
        for (int i = 0; i < languagesArray.length(); i++) {
            String name = languagesArray.getJSONObject(i).getString("localized_name");
            String key = languagesArray.getJSONObject(i).getString("key");
            String textAlignment = languagesArray.getJSONObject(i).getString("text_alignment");
            String tts = languagesArray.getJSONObject(i).getString("tts");
            int type = languagesArray.getJSONObject(i).getInt("type");
            String flag = languagesArray.getJSONObject(i).getString("flag");
            boolean offline = languagesArray.getJSONObject(i).getBoolean("offline");

            languages.add(new Language(name, key, textAlignment, tts, type, flag, offline));
        }
        DatabaseManager.getInstance().insertLanguages(languages);
    }

    private static String readLanguagesJson(Context context) {
        try {
            InputStream is = context.getAssets().open("languages.json");
            // The whole asset is read in one pass into a buffer sized by available(), then decoded
            // as UTF-8.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            return new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Saves one selection each for the DETECT, FROM and TO directions.
     */
    private static void setupDefaults(Context context) {
        setupAutoDetect();
        setupAutoTranslate();
        setupLocaleTarget(context);
    }

    private static void setupAutoDetect() {
        // Prefers the row keyed "auto". Otherwise it takes the first language of type Detect or
        // Both, as returned by findLanguagesByTypes.
        Language autoDetect = DatabaseManager.getInstance().findLanguageByKey("auto");
        if (autoDetect == null) {
            autoDetect = DatabaseManager.getInstance().findLanguagesByTypes(TranslationMode.Detect.getValue(), TranslationMode.Both.getValue()).get(0);
        }
        if (autoDetect != null) {
            LanguageSelection selectedLanguage = new LanguageSelection(autoDetect.getId(), LanguageDirection.DETECT.toString());
            DatabaseManager.getInstance().saveLanguage(selectedLanguage);
        }
    }

    private static void setupAutoTranslate() {
        // Uses the same "auto" row for the from direction, falling back to the first Translate or
        // Both language.
        Language autoTranslate = DatabaseManager.getInstance().findLanguageByKey("auto");
        if (autoTranslate == null) {
            autoTranslate = DatabaseManager.getInstance().findLanguagesByTypes(TranslationMode.Translate.getValue(), TranslationMode.Both.getValue()).get(0);
        }
        if (autoTranslate != null) {
            LanguageSelection selectedLanguage = new LanguageSelection(autoTranslate.getId(), LanguageDirection.FROM.toString());
            DatabaseManager.getInstance().saveLanguage(selectedLanguage);
        }
    }

    private static void setupLocaleTarget(Context context) {
        // Uses the device's language code; a French locale gives "fr". Without a matching row, the
        // first Translate or Both language becomes the target.
        Locale locale = context.getResources().getConfiguration().locale;
        Language localeTarget = DatabaseManager.getInstance().findLanguageByKey(locale.getLanguage());
        if (localeTarget == null) {
            localeTarget = DatabaseManager.getInstance().findLanguagesByTypes(TranslationMode.Translate.getValue(), TranslationMode.Both.getValue()).get(0);
        }
        if (localeTarget != null) {
            LanguageSelection selectedLanguage = new LanguageSelection(localeTarget.getId(), LanguageDirection.TO.toString());
            DatabaseManager.getInstance().saveLanguage(selectedLanguage);
        }
    }
}
