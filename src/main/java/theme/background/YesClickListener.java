/*
 * Handles Yes in the photo-background prompt. It stores the grid position under theme_no, clears
 * isPhotoSet in both the preferences and AppSettings, and applies the background at that position.
 * Unless the fragment came from the picker, it then sets RESULT_OK with the position as the
 * selected extra.
 */
package theme.background;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import settings.AppSettings;

class YesClickListener implements DialogInterface.OnClickListener {
    final ApplyClickListener2 applyListener;

    YesClickListener(ApplyClickListener2 applyClickListener) {
        applyListener = applyClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        applyListener.fragment.prefsEditor.putInt("theme_no", applyListener.position);
        if (!AppSettings.useApply) {
            applyListener.fragment.prefsEditor.commit();
        } else {
            applyListener.fragment.prefsEditor.apply();
        }
        applyListener.fragment.prefsEditor.putBoolean("isPhotoSet", false);
        // AppSettings is cleared as well, so a later apply in the same session skips the prompt.
        AppSettings.isPhotoSet = false;
        if (!AppSettings.useApply) {
            applyListener.fragment.prefsEditor.commit();
        } else {
            applyListener.fragment.prefsEditor.apply();
        }
        // applyBackground queues SelectedBgPath without writing it; the flush right after is what
        // persists it.
        applyListener.fragment.applyBackground(applyListener.position);
        if (!AppSettings.useApply) {
            applyListener.fragment.prefsEditor.commit();
        } else {
            applyListener.fragment.prefsEditor.apply();
        }
        if (!applyListener.fragment.isFromPicker) {
            Intent intent = new Intent();
            intent.putExtra("selected", applyListener.position);
            applyListener.fragment.activity.setResult(Activity.RESULT_OK, intent);
        }
    }
}
