package app.translate;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import solmenia.app.translatez.application.MainApplication;

/**
 * Logs one event per fragment subclass, named after its simple class name, on create and again on
 * stop.
 */
public class BaseFragment extends Fragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.logEvent("afocreate_" + getClass().getSimpleName(), 1.0F);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Uses the same event name as on create, so a stop counts the same as a create.
        MainApplication.logEvent("afocreate_" + getClass().getSimpleName(), 1.0F);
    }
}
