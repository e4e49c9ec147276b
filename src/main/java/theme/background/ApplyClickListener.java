/*
 * Handles the Apply button of the background confirmation dialog. It shows a custom toast and
 * marks a background as applied in AppSettings and the shared preferences editor. It then either
 * applies the tapped grid position at once or, when a photo background is set, first asks through
 * a Yes/No dialog whose listeners read this object's fragment and position. Finally it writes the
 * staged edits, closes the confirmation dialog and shows an interstitial ad.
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

class ApplyClickListener implements View.OnClickListener{

    /**
     * Package-private so PositiveClickListener and NegativeClickListener can read the tapped
     * position and the fragment through this listener.
     */
    final int position ;
    final Dialog dialog ;
    final BackgroundFragment fragment;
    ApplyClickListener(final BackgroundFragment backgroundFragment,final int position,final Dialog dialog){
        fragment = backgroundFragment;
        this.position =position;
        this.dialog = dialog ;
    }

    @Override
    public void onClick(View v) {

        View customLayout = fragment.getLayoutInflater().inflate(R.layout.custom_toast, v.findViewById(R.id.toast_layout_root));
        CustomTextView toastMsg =  customLayout.findViewById(R.id.toast_text);
        toastMsg.setText("Background Apply Successfully");
        Toast toast = new Toast(fragment.getContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM,0,150);
        toast.setView( customLayout);
        toast.show();
        AppSettings.backgroundApplied = true ;
        AppSettings.colorCodeChanged =false;
        fragment.prefsEditor.putBoolean("isColorCodeChange",false);


        // show() returns at once, so the commit, dismiss and ad below run before the user answers.
        // The answer itself is handled later by the chosen listener.
        if (AppSettings.isPhotoSet) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity);
            builder.setCancelable(false);
            builder.setMessage(R.string.replace_photo).setPositiveButton("Yes", new PositiveClickListener(this))
                    .setNegativeButton("No", new NegativeClickListener(this)).show();
        } else{
            fragment.applyBackground(position);
            // This write also stores the SelectedBgPath string that applyBackground stages as its
            // last step.
            if (AppSettings.useApply) {
                fragment.prefsEditor.apply();
            } else {
                fragment.prefsEditor.commit();
            }
            if (!fragment.returnsResult) {
                Intent intent = new Intent();
                intent.putExtra("selected", position);
                fragment.activity.setResult(Activity.RESULT_OK, intent);
            }
        }
        if (AppSettings.useApply) {
            fragment.prefsEditor.apply();
        } else {
            fragment.prefsEditor.commit();
        }
        dialog.dismiss();
        fragment.adManager.loadInterstitial();
        fragment.adManager.showInterstitial(fragment.getActivity());
    }
}
