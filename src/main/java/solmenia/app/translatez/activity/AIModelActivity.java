/*
 * Builds a vertical list with one row per EngineType constant, in declaration order, each showing
 * the engine's name and icon from the two static lookups. Tapping a row stores the engine's id
 * through ModelPrefs, then finishes with RESULT_OK and the id and display name as extras. Both
 * lookups are public and static, so other screens can use them to label an engine by its id.
 */
package solmenia.app.translatez.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import solmenia.app.translatez.R;

import app.core.ModelPrefs;
import app.model.EngineType;

/**
 * Lists the translation engines; the choice is stored and returned as model_id and model_name.
 */
public class AIModelActivity extends AppCompatActivity {

    /**
     * The id is upper-cased and must equal a constant's name: an id of abc_d is looked up as
     * ABC_D. An id matching no constant throws IllegalArgumentException, and constants outside the
     * four cases get Standard.
     */
    public static String getModelName(String modelId) {
        switch (EngineType.valueOf(modelId.toUpperCase())) {
            case GPT_4O:
                return "GPT-4o";
            case DEEP_SEEK:
                return "DeepSeek";
            case GEMINI_PRO:
                return "Gemini Pro";
            case GOOGLE_TRANSLATE:
                return "Google Translate";
            default:
                return "Standard";
        }
    }

    /**
     * Resolves the id the same way as getModelName, so the same ids fail, and falls back to the
     * standard icon.
     */
    public static int getModelIconRes(String modelId) {
        switch (EngineType.valueOf(modelId.toUpperCase())) {
            case GPT_4O:
                return R.drawable.ic_model_gpt;
            case DEEP_SEEK:
                return R.drawable.ic_model_deepseek;
            case GEMINI_PRO:
                return R.drawable.ic_model_gemini;
            case GOOGLE_TRANSLATE:
                return R.drawable.ic_model_google;
            default:
                return R.drawable.ic_model_standard;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.choose_model);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        for (EngineType engine : EngineType.values()) {
            View row = getLayoutInflater().inflate(R.layout.item_model, list, false);
            ((TextView) row.findViewById(R.id.name)).setText(getModelName(engine.getId()));
            ((ImageView) row.findViewById(R.id.icon)).setImageResource(getModelIconRes(engine.getId()));
            row.setOnClickListener(view -> {
                ModelPrefs.setSelectedModel(engine.getId());
                setResult(RESULT_OK, new Intent()
                        .putExtra("model_id", engine.getId())
                        .putExtra("model_name", getModelName(engine.getId())));
                finish();
            });
            list.addView(row);
        }
        setContentView(list);
    }
}
