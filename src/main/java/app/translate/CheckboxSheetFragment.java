/*
 * Bottom sheet with one checkbox that mirrors the stored notification preference. It opens showing
 * the saved value, and each change is saved first and then shows or cancels the notification to
 * match.
 */
package app.translate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.core.ModelPrefs;
import app.core.NotificationHelper;

import databinding.FragmentCheckboxBinding;

public class CheckboxSheetFragment extends BottomSheetDialogFragment implements CompoundButton.OnCheckedChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentCheckboxBinding binding = FragmentCheckboxBinding.inflate(inflater, container, false);
        binding.checkBox.setChecked(ModelPrefs.isNotificationEnabled());
        // The listener is attached after setChecked, so setting the initial value neither saves
        // the preference nor touches the notification.
        binding.checkBox.setOnCheckedChangeListener(this);
        return binding.getRoot();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ModelPrefs.setNotificationEnabled(isChecked);
        if (isChecked)
            NotificationHelper.showNotification(getContext());
        else
            NotificationHelper.cancelNotification(getContext());
    }
}
