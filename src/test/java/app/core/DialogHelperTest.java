/*
 * Tests of DialogHelper's dialogs on a started activity, recording each callback answer in order
 * so one assertion checks the whole sequence. The native ad dialog reports confirm on back and
 * cancel on its cancel button; the single-choice dialog reports only the last tapped item, and
 * only on its positive button.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import solmenia.app.translatez.R;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {
    /**
     * A set-up activity gives the dialogs a window to show in.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private final List<String> answers = new ArrayList<>();

    private final DialogHelper.DialogCallback callback = new DialogHelper.DialogCallback() {
        @Override
        public void onConfirm() {
            answers.add("confirm");
        }

        @Override
        public void onCancel() {
            answers.add("cancel");
        }
    };

    @Test
    public void nativeAdDialogConfirmsOnBackAndCancelsOnItsButton() {
        DialogHelper.getInstance().showNativeAdDialog(activity, callback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // no ad is ever loaded, so its view stays hidden
        assertEquals(View.GONE, dialog.findViewById(R.id.nativeAdView).getVisibility());
        // Back on the first dialog counts as confirm; a second dialog is then shown and cancelled
        // with its button.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        DialogHelper.getInstance().showNativeAdDialog(activity, callback);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogCancelButton).performClick();
        assertEquals(List.of("confirm", "cancel"), answers);
    }

    @Test
    public void singleChoiceReportsTheLastTappedItemAndCancelReportsNothing() {
        CharSequence[] items = {"one", "two", "three"};
        DialogHelper.getInstance().showSingleChoiceDialog(activity, items, 0, which -> answers.add(items[which].toString()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Tap three, then two; only the last tap, index 1, is reported.
        dialog.getListView().performItemClick(null, 2, 2);
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper before the next dialog opens.
        shadowOf(Looper.getMainLooper()).idle();
        DialogHelper.getInstance().showSingleChoiceDialog(activity, items, 0, which -> answers.add(items[which].toString()));
        // The negative button on a fresh dialog adds nothing, so answers holds only two.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("two"), answers);
    }
}
