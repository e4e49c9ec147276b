/*
 * Handles the Yes answer of the replace-photo prompt. It records the tapped position as "theme_no"
 * and clears the photo flag in both the preferences and AppSettings. It then applies the
 * background through the fragment and, unless returnsResult is set, returns the position to the
 * activity as the "selected" extra.
 */
package theme.background;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import settings.AppSettings;

class PositiveClickListener implements DialogInterface.OnClickListener{

    final ApplyClickListener applyListener;

    PositiveClickListener(final ApplyClickListener applyClickListener){
        applyListener = applyClickListener;
    }
    @Override
    public void onClick(DialogInterface dialog, int id) {
        applyListener.fragment.prefsEditor.putInt("theme_no", applyListener.position);
        if (AppSettings.useApply) {
            applyListener.fragment.prefsEditor.apply();
        } else {
            applyListener.fragment.prefsEditor.commit();
        }
        applyListener.fragment.prefsEditor.putBoolean("isPhotoSet", false);
        AppSettings.isPhotoSet = false;
        if (AppSettings.useApply) {
            applyListener.fragment.prefsEditor.apply();
        } else {
            applyListener.fragment.prefsEditor.commit();
        }
        // The write after this call is what stores the SelectedBgPath string that applyBackground
        // stages at its end.
        applyListener.fragment.applyBackground(applyListener.position);
        if (AppSettings.useApply) {
            applyListener.fragment.prefsEditor.apply();
        } else {
            applyListener.fragment.prefsEditor.commit();
        }
        if (!applyListener.fragment.returnsResult) {
            Intent intent = new Intent();
            intent.putExtra("selected", applyListener.position);
            applyListener.fragment.activity.setResult(Activity.RESULT_OK, intent);
        }
    }
}
