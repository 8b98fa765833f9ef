/*
 * Reads the direction from the intent, loads the languages whose mode allows that direction, sorts
 * them, then moves the recently picked ones to the top in their stored order. The list shows
 * display names. A tap returns the chosen language's id with the direction, so the caller knows
 * which side it sets.
 */
package solmenia.app.translatez.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import solmenia.app.translatez.R;

import java.util.ArrayList;
import java.util.List;

import app.core.DatabaseManager;
import app.enums.LanguageDirection;
import app.enums.TranslationMode;
import app.model.Language;
import app.translate.util.LanguageComparator;

/**
 * Lists the languages that can be picked for one direction, the recently picked ones first, and
 * returns the choice with the same extras it was started with.
 */
public class LanguagePickerActivity extends AppCompatActivity {
    public static final String EXTRA_LANGUAGE_ID = "language_id_extra";
    public static final String EXTRA_DIRECTION = "type_language_extra";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.choose_language);
        LanguageDirection direction = (LanguageDirection) getIntent().getSerializableExtra(EXTRA_DIRECTION);
        DatabaseManager db = DatabaseManager.getInstance();
        // A target can't be detected, and the source sides can't be a target-only language.
        ArrayList<Language> all = direction == LanguageDirection.TO
                ? db.findLanguagesByTypes(TranslationMode.Translate.getValue(), TranslationMode.Both.getValue())
                : db.findLanguagesByTypes(TranslationMode.Detect.getValue(), TranslationMode.Both.getValue());
        // Sorting happens before the recent entries are pulled out, so only the remainder below
        // them keeps the comparator's order.
        all.sort(new LanguageComparator());
        List<Language> languages = new ArrayList<>();
        for (Language recent : db.getLanguagesByLanguageType(direction)) {
            // removeIf is true only when the recent language is in the allowed list, so a null, a
            // recent language not allowed for this direction, or a repeat is skipped. Example:
            // allowed A, B, C and recent C, X, C give C, then A, B.
            if (recent != null && all.removeIf(language -> language.getId().equals(recent.getId()))) {
                languages.add(recent);
            }
        }
        languages.addAll(all);
        List<String> names = new ArrayList<>();
        for (Language language : languages) {
            names.add(language.getDisplayName());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // position indexes languages directly, since names was built from it in the same order.
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent()
                    .putExtra(EXTRA_LANGUAGE_ID, languages.get(position).getId())
                    .putExtra(EXTRA_DIRECTION, direction));
            finish();
        });
        setContentView(list);
    }
}
