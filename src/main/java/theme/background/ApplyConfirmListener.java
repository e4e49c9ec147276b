/*
 * Handles Yes in the alert shown when a photo background is set: it saves the grid position as
 * theme_no, turns the photo background off in both prefs and AppSettings, applies the chosen
 * background and, unless the fragment is standalone, returns the position to the activity as
 * "selected".
 */
package theme.background;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import settings.AppSettings;

class ApplyConfirmListener implements DialogInterface.OnClickListener {
    final ApplyClickListener3 listener;

    ApplyConfirmListener(ApplyClickListener3 applyClickListener) {
        this.listener = applyClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.listener.fragment.prefsEditor.putInt("theme_no", listener.position);
        if (AppSettings.useApply) {
            this.listener.fragment.prefsEditor.apply();
        } else {
            this.listener.fragment.prefsEditor.commit();
        }
        this.listener.fragment.prefsEditor.putBoolean("isPhotoSet", false);
        AppSettings.isPhotoSet = false;
        if (AppSettings.useApply) {
            this.listener.fragment.prefsEditor.apply();
        } else {
            this.listener.fragment.prefsEditor.commit();
        }
        this.listener.fragment.applyBackground(this.listener.position);
        // Needed to save SelectedBgPath, which applyBackground puts after its own last write.
        if (AppSettings.useApply) {
            this.listener.fragment.prefsEditor.apply();
        } else {
            this.listener.fragment.prefsEditor.commit();
        }
        if (!this.listener.fragment.standalone) {
            Intent intent = new Intent();
            intent.putExtra("selected", this.listener.position);
            this.listener.fragment.activity.setResult(Activity.RESULT_OK, intent);
        }
    }
}
