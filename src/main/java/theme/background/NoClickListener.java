/*
 * Handles No in the photo-background prompt without applying any background. It stores the button
 * code under theme_no, flushes the shared editor and, unless the fragment came from the picker,
 * sets RESULT_OK with that code as the selected extra.
 */
package theme.background;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import settings.AppSettings;

class NoClickListener implements DialogInterface.OnClickListener {
    final ApplyClickListener2 applyListener;

    NoClickListener(ApplyClickListener2 applyClickListener) {
        applyListener = applyClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the dialog's button constant, DialogInterface.BUTTON_NEGATIVE (-2) for this
        // button, not a grid position.
        applyListener.fragment.prefsEditor.putInt("theme_no", which);
        if (!AppSettings.useApply) {
            applyListener.fragment.prefsEditor.commit();
        } else {
            applyListener.fragment.prefsEditor.apply();
        }
        if (!applyListener.fragment.isFromPicker) {
            Intent intent = new Intent();
            intent.putExtra("selected", which);
            applyListener.fragment.activity.setResult(Activity.RESULT_OK, intent);
        }
    }
}
