package app.translate;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import solmenia.app.translatez.application.MainApplication;

/**
 * Logs one event per fragment subclass, named after its simple class name, on create and again on
 * resume.
 */
public class BaseFragment extends Fragment {

    @Override
    public void B0(@Nullable Bundle savedInstanceState) {
        super.B0(savedInstanceState);
        MainApplication.logFragmentEvent("afocreate_" + getClass().getSimpleName(), 1.0F);
    }

    @Override
    public void Z0() {
        super.Z0();
        // Uses the same event name as on create, so a resume counts the same as a create.
        MainApplication.logFragmentEvent("afocreate_" + getClass().getSimpleName(), 1.0F);
    }
}
