/*
 * Reacts to the apply button of the confirmation dialog for one grid position. It shows a long
 * custom toast and clears the color-code flag. When a photo is set, it asks through a
 * non-cancelable Yes/No dialog whether to drop the photo background; otherwise it applies the
 * background at once and reports the position to the host activity. Either way it then flushes the
 * fragment's shared editor, dismisses the confirmation dialog and shows an interstitial.
 */
package theme.background;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.ikeyboard.theme.Siberian.husky.keyboard.R;
import com.ikeyboard.theme.Siberian.husky.keyboard.common.CustomTextView;

import settings.AppSettings;

class ApplyClickListener2 implements View.OnClickListener {
    final Dialog dialog;
    final BackgroundFragment2 fragment;
    /**
     * Grid index from the item click. YesClickListener reads it and the fragment through this
     * object; NoClickListener reads only the fragment.
     */
    final int position;

    ApplyClickListener2(BackgroundFragment2 backgroundFragment2, int gridPosition, Dialog applyDialog) {
        fragment = backgroundFragment2;
        position = gridPosition;
        dialog = applyDialog;
    }

    @Override
    public void onClick(View view) {
        // When a root is given, inflate returns that root, so the text view is looked up under
        // whichever view comes back.
        View toastView = fragment.getLayoutInflater().inflate(R.layout.custom_toast_title, view.findViewById(R.id.custom_toast_layout_id));
        ((CustomTextView) toastView.findViewById(R.id.text)).setText("Background Apply Successfully");
        Toast toast = new Toast(fragment.getContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM, 0, 150);
        toast.setView(toastView);
        toast.show();

        AppSettings.backgroundApplied = true;
        AppSettings.colorCodeChanged = false;
        fragment.prefsEditor.putBoolean("isColorCodeChange", false);
        // show() does not block, so the flush, dismiss and ad below run before the user answers
        // Yes or No.
        if (AppSettings.isPhotoSet) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity);
            builder.setCancelable(false);
            builder.setMessage(R.string.photoboard_dialog_msg).setPositiveButton("Yes", new YesClickListener(this)).setNegativeButton("No", new NoClickListener(this)).show();
        } else {
            fragment.applyBackground(position);
            if (!AppSettings.useApply) {
                fragment.prefsEditor.commit();
            } else {
                fragment.prefsEditor.apply();
            }
            if (!fragment.isFromPicker) {
                Intent intent = new Intent();
                intent.putExtra("selected", position);
                fragment.activity.setResult(Activity.RESULT_OK, intent);
            }
        }

        // In the photo branch this is the only flush, so it is what writes the isColorCodeChange
        // value put above.
        if (!AppSettings.useApply) {
            fragment.prefsEditor.commit();
        } else {
            fragment.prefsEditor.apply();
        }
        dialog.dismiss();
        fragment.adManager.loadInterstitial();
        fragment.adManager.showInterstitial(fragment.getActivity());
    }
}
