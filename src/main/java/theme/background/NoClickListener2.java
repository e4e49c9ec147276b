/*
 * Handles No in the replace-photo dialog. It saves the pressed button's identifier as theme_no and
 * persists the editor. When returnResult is false, it sets RESULT_OK with that identifier as the
 * selected extra, leaving the photo background and its flag unchanged.
 */
package theme.background;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import settings.AppSettings;

class NoClickListener2 implements DialogInterface.OnClickListener {
    final BackgroundApplyListener listener;

    NoClickListener2(BackgroundApplyListener listener) {
        this.listener = listener;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.listener.fragment.editor.putInt("theme_no", which);
        if (AppSettings.useApply) {
            this.listener.fragment.editor.apply();
        } else {
            this.listener.fragment.editor.commit();
        }
        if (!this.listener.fragment.returnResult) {
            Intent intent = new Intent();
            intent.putExtra("selected", which);
            this.listener.fragment.activity.setResult(Activity.RESULT_OK, intent);
        }
    }
}
