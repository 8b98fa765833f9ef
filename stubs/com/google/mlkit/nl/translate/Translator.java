// Stand-in for ML Kit's on-device translator (not served here). It ships no language models and
// downloads none, so no model counts as downloaded and a translation fails as ML Kit's does for a
// language whose model is missing.
package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class Translator {
    private static final List<String> downloadedModels = new ArrayList<>();

    private final String source;
    private final String target;

    public Translator(String source, String target) {
        this.source = source;
        this.target = target;
    }

    public static List<String> getDownloadedModels() {
        return downloadedModels;
    }

    public Task<String> translate(String text) {
        for (String language : new String[] {source, target}) {
            if (!downloadedModels.contains(language)) {
                return Tasks.forException(new IllegalStateException(
                        "The on-device model for '" + language + "' is not downloaded"));
            }
        }
        // Even with both models listed, translation always fails here.
        return Tasks.forException(new IllegalStateException("No on-device translation for " + source + " to " + target));
    }
}
