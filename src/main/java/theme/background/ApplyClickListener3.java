/*
 * Handles the apply button of the background confirmation dialog for one grid position. It shows a
 * success toast and records, in AppSettings and in the shared editor, that a background was
 * applied and the color code is unchanged. It then applies the background at once or, when a photo
 * background is set, first asks through an alert whose Yes and No buttons go to
 * ApplyConfirmListener and ThemeSelectListener. In both cases the apply dialog is dismissed and an
 * interstitial is loaded and shown.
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

class ApplyClickListener3 implements View.OnClickListener {
    /**
     * The fragment owns the shared prefs editor, the activity and the ad manager used here and in
     * both alert listeners.
     */
    final BackgroundPickerFragment fragment;
    final Dialog dialog;
    /**
     * Index into the fragment's backgroundPaths, passed on unchanged to applyBackground and
     * returned as "selected".
     */
    final int position;

    ApplyClickListener3(BackgroundPickerFragment backgroundPickerFragment, int gridPosition, Dialog applyDialog) {
        this.fragment = backgroundPickerFragment;
        this.position = gridPosition;
        this.dialog = applyDialog;
    }

    @Override
    public void onClick(View view) {
        Toast toast = new Toast(this.fragment.getContext());
        View toastView = this.fragment.getLayoutInflater().inflate(R.layout.custom_toast, view.findViewById(R.id.toast_layout_root));
        ((CustomTextView) toastView.findViewById(R.id.toast_text)).setText("Background Apply Successfully");
        toast.setDuration(Toast.LENGTH_LONG);
        // Raised 150 px above the bottom edge.
        toast.setGravity(Gravity.BOTTOM, 0, 150);
        toast.setView(toastView);
        toast.show();
        AppSettings.backgroundApplied = true;
        AppSettings.colorCodeChanged = false;
        this.fragment.prefsEditor.putBoolean("isColorCodeChange", AppSettings.colorCodeChanged);
        // AlertDialog.show does not block, so with a photo set the code below still runs: the
        // editor is written and the apply dialog closes while the alert is still up.
        if (AppSettings.isPhotoSet) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.activity);
            builder.setCancelable(false);
            builder.setMessage(R.string.alertReset).setPositiveButton("Yes", new ApplyConfirmListener(this)).setNegativeButton("No", new ThemeSelectListener(this)).show();
        } else {
            this.fragment.applyBackground(position);
            // Writes the SelectedBgPath that applyBackground puts after its own last apply or
            // commit.
            if (AppSettings.useApply) {
                this.fragment.prefsEditor.apply();
            } else {
                this.fragment.prefsEditor.commit();
            }
            if (!this.fragment.standalone) {
                Intent intent = new Intent();
                intent.putExtra("selected", this.position);
                this.fragment.activity.setResult(Activity.RESULT_OK, intent);
            }
        }
        // Flushes the isColorCodeChange put above; in the photo branch this is its only write
        // before the alert is answered.
        if (AppSettings.useApply) {
            this.fragment.prefsEditor.apply();
        } else {
            this.fragment.prefsEditor.commit();
        }
        this.dialog.dismiss();
        this.fragment.adManager.loadInterstitial();
        this.fragment.adManager.showInterstitial(this.fragment.getActivity());
    }
}
