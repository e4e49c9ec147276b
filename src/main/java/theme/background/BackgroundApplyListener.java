/*
 * Handles the confirm button of the background apply dialog. It shows a custom toast, marks the
 * background as applied and clears the color-code flag. If a photo background is set, it asks
 * whether to replace it; otherwise it applies the chosen grid position at once. Every path then
 * saves the preferences editor, closes the apply dialog, and loads and shows an interstitial ad.
 */
package theme.background;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.ikeyboard.theme.Siberian.husky.keyboard.common.CustomTextView;
import settings.AppSettings;

class BackgroundApplyListener implements View.OnClickListener {
    final BackgroundFragment3 fragment;
    final int position;
    final Dialog dialog;

    BackgroundApplyListener(BackgroundFragment3 fragment, int position, Dialog dialog) {
        this.fragment = fragment;
        this.position = position;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        View toastView = this.fragment.getLayoutInflater().inflate(2131558461, view.findViewById(2131362075));
        ((CustomTextView) toastView.findViewById(2131362651)).setText("Background Apply Successfully");
        Toast toast = new Toast(this.fragment.getContext());
        toast.setDuration(Toast.LENGTH_LONG);
        // The toast sits 150 pixels above the bottom edge.
        toast.setGravity(Gravity.BOTTOM, 0, 150);
        toast.setView(toastView);
        toast.show();
        // Both flags are static, so other code reading AppSettings sees them at once. The
        // isColorCodeChange preference is only staged here and is saved by a later apply or
        // commit.
        AppSettings.backgroundApplied = true;
        AppSettings.colorCodeChanged = false;
        this.fragment.editor.putBoolean("isColorCodeChange", false);
        if (AppSettings.isPhotoSet) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.activity);
            builder.setCancelable(false);
            builder.setMessage(2131951616).setPositiveButton("Yes", new YesClickListener2(this)).setNegativeButton("No", new NoClickListener2(this)).show();
        } else {
            // applyBackground stages SelectedBgPath as its last step without saving it, so this
            // apply or commit is what persists it.
            this.fragment.applyBackground(this.position);
            if (AppSettings.useApply) {
                this.fragment.editor.apply();
            } else {
                this.fragment.editor.commit();
            }
            if (!this.fragment.returnResult) {
                Intent intent = new Intent();
                intent.putExtra("selected", this.position);
                this.fragment.activity.setResult(Activity.RESULT_OK, intent);
            }
        }
        // Saves whatever is still staged, such as isColorCodeChange on the photo path, where the
        // Yes or No answer comes later.
        if (AppSettings.useApply) {
            this.fragment.editor.apply();
        } else {
            this.fragment.editor.commit();
        }
        this.dialog.dismiss();
        this.fragment.adManager.loadInterstitial();
        this.fragment.adManager.showInterstitial(this.fragment.getActivity());
    }
}
