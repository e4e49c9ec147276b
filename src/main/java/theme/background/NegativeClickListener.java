/*
 * Handles the No answer of the replace-photo prompt. It stages the dialog's which value as
 * "theme_no", writes the edits and, unless the fragment's returnsResult is set, returns that same
 * value to the activity as the "selected" extra. applyBackground is not called, so the current
 * photo background stays.
 */
package theme.background;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import settings.AppSettings;

class NegativeClickListener implements DialogInterface.OnClickListener{

    final ApplyClickListener applyListener;

    NegativeClickListener(final ApplyClickListener applyClickListener){
        applyListener = applyClickListener;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        applyListener.fragment.prefsEditor.putInt("theme_no", which);
        if (AppSettings.useApply) {
            applyListener.fragment.prefsEditor.apply();
        } else {
            applyListener.fragment.prefsEditor.commit();
        }
        if (!applyListener.fragment.returnsResult) {
            Intent intent = new Intent();
            intent.putExtra("selected", which);
            applyListener.fragment.activity.setResult(Activity.RESULT_OK, intent);
        }
    }
}
