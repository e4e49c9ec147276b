package theme.background;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import settings.AppSettings;

/**
 * Handles "No" in the replace-photo alert. Here which is the clicked button id, and that id is what
 * gets saved as theme_no and returned as "selected".
 */
class ThemeSelectListener implements DialogInterface.OnClickListener {
    final ApplyClickListener3 listener;

    ThemeSelectListener(ApplyClickListener3 applyClickListener) {
        this.listener = applyClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.listener.fragment.prefsEditor.putInt("theme_no", which);
        if (AppSettings.useApply) {
            this.listener.fragment.prefsEditor.apply();
        } else {
            this.listener.fragment.prefsEditor.commit();
        }
        if (!this.listener.fragment.standalone) {
            Intent intent = new Intent();
            intent.putExtra("selected", which);
            this.listener.fragment.activity.setResult(Activity.RESULT_OK, intent);
        }
    }
}
