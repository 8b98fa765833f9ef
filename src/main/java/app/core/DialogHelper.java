/*
 * Builds and shows the app's AlertDialog-based dialogs: a confirm dialog with an optional second
 * button, a dialog around a native ad view, a single-choice list and a colour choice. Results go
 * back through the three callback interfaces declared at the end. The single-choice dialog keeps
 * the tapped index in the singleton's selectedIndex field. That field is seeded when the dialog
 * opens, updated on every tap and read only when OK is pressed.
 */
package app.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.google.android.ads.nativetemplates.TemplateView;

import solmenia.app.translatez.R;

/**
 * Shows app dialogs.
 * Handles dialogs for confirmations, single-choice selections, and native ad presentations.
 */
public class DialogHelper {

  private static DialogHelper instance;
  /**
   * Last tapped row of the single-choice dialog; the one instance shares it, so it reflects
   * whichever such dialog set it last.
   */
  private int selectedIndex = 0;

  private DialogHelper() {
  }

  public static synchronized DialogHelper getInstance() {
    if (instance == null) {
      instance = new DialogHelper();
    }
    return instance;
  }

  /**
   * Passing null for negativeText shows only the positive button; callback may be null.
   */
  public void showAlertDialog(Context context, String title, String message,
                              String positiveText, String negativeText, DialogCallback callback) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(title);
    builder.setMessage(message);
    builder.setCancelable(false); // Cannot cancel by touching outside

    builder.setPositiveButton(positiveText, (dialog, which) -> {
      dialog.dismiss();
      if (callback != null) callback.onConfirm();
    });

    if (negativeText != null) {
      builder.setNegativeButton(negativeText, (dialog, which) -> {
        dialog.cancel();
        if (callback != null) callback.onCancel();
      });
    }
    builder.create().show();
  }

  /**
   * Shows the native ad from AdManager in a custom layout with its own cancel and confirm buttons.
   */
  public void showNativeAdDialog(Context context, DialogCallback callback) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.dialog_native_ad, null);
    builder.setView(view);
    builder.setCancelable(true);

    AlertDialog alertDialog = builder.create();
    // Transparent window background, so only the inflated layout's own background shows.
    alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    TemplateView nativeAdView = view.findViewById(R.id.nativeAdView);
    nativeAdView.setNativeAd(AdManager.getInstance().getNativeAd());
    Button btnCancel = view.findViewById(R.id.dialogCancelButton);
    // Calling dismiss does not fire the cancel listener below, so onCancel is reported only once.
    btnCancel.setOnClickListener(buttonView -> {
      alertDialog.dismiss();
      if (callback != null) callback.onCancel();
    });
    Button btnConfirm = view.findViewById(R.id.dialogConfirmButton);
    btnConfirm.setOnClickListener(buttonView -> {
      alertDialog.dismiss();
      if (callback != null) callback.onConfirm();
    });
    alertDialog.setOnKeyListener((dialog, keyCode, event) -> {
      if (keyCode == KeyEvent.KEYCODE_BACK) {
        alertDialog.dismiss();
        if (callback != null) callback.onConfirm();
      }
      return true;
    });
    // Runs when the dialog is cancelled, for example by touching outside it, which
    // setCancelable(true) allows.
    alertDialog.setOnCancelListener(dialog -> {
      alertDialog.dismiss();
      if (callback != null) callback.onCancel();
    });
    alertDialog.show();
  }

  /**
   * The selectedIndex parameter shadows the field. It is copied into the field so that OK reports
   * the initial row if nothing is tapped. Cancel only dismisses and calls nothing.
   */
  public void showSingleChoiceDialog(Context context, CharSequence[] items,
                                     int selectedIndex, ChoiceCallback callback) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(context.getString(R.string.choose_one));
    this.selectedIndex = selectedIndex;
    builder.setSingleChoiceItems(items, selectedIndex, (dialog, which) -> setSelectedIndex(dialog, which));
    builder.setPositiveButton(context.getString(R.string.ok), (dialog, which) -> {
      // User clicked OK, apply the selected index
      confirmChoice(callback, dialog, which);
    });
    builder.setNegativeButton(context.getString(R.string.cancel), (dialog, which) -> {
      // User cancelled the dialog
      onChoiceDismissed(dialog, which);
    });
    builder.create().show();
  }

  /**
   * A choice of a few colours under the label's text as title; tapping one picks it.
   */
  public void showColorPicker(Context context, String text, int color, ColorCallback callback) {
    // The colour order must match the entries of R.array.highlight_colors, since the tapped row
    // index picks colors[which]. A colour not in the list leaves checked at -1, so no row is
    // preselected. The callback is called without a null check.
    int[] colors = {Color.WHITE, Color.YELLOW, Color.GREEN, Color.CYAN, Color.MAGENTA};
    int checked = -1;
    for (int i = 0; i < colors.length; i++) {
      if (colors[i] == color) {
        checked = i;
      }
    }
    new AlertDialog.Builder(context)
        .setTitle(text)
        .setSingleChoiceItems(context.getResources().getStringArray(R.array.highlight_colors), checked,
            (dialog, which) -> {
              dialog.dismiss();
              callback.onColorSelected(colors[which]);
            })
        .show();
  }

  private void setSelectedIndex(DialogInterface dialog, int which) {
    this.selectedIndex = which;
  }

  /**
   * Ignores which, the id of the OK button, and reports the stored selectedIndex instead.
   */
  private void confirmChoice(ChoiceCallback callback, DialogInterface dialog, int which) {
    dialog.dismiss();
    if (callback != null) {
      callback.onItemSelected(selectedIndex);
    }
  }

  private static void onChoiceDismissed(DialogInterface dialog, int which) {
    dialog.dismiss();
  }

  public interface DialogCallback {
    void onConfirm();

    void onCancel();
  }

  public interface ChoiceCallback {
    void onItemSelected(int which);
  }

  public interface ColorCallback {
    void onColorSelected(int color);
  }

}
