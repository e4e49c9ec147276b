/*
 * Handles Yes in the replace-photo dialog. It saves the grid position as theme_no, clears the
 * photo flag in preferences and in AppSettings, applies the background at that position, and sets
 * RESULT_OK with the position when returnResult is false. The save after applyBackground is what
 * persists the SelectedBgPath it stages.
 */
package theme.background;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import settings.AppSettings;

class YesClickListener2 implements DialogInterface.OnClickListener {
    final BackgroundApplyListener listener;

    YesClickListener2(BackgroundApplyListener listener) {
        this.listener = listener;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.listener.fragment.editor.putInt("theme_no", this.listener.position);
        if (AppSettings.useApply) {
            this.listener.fragment.editor.apply();
        } else {
            this.listener.fragment.editor.commit();
        }
        this.listener.fragment.editor.putBoolean("isPhotoSet", false);
        // With the static flag cleared, the next confirm applies directly without asking.
        AppSettings.isPhotoSet = false;
        if (AppSettings.useApply) {
            this.listener.fragment.editor.apply();
        } else {
            this.listener.fragment.editor.commit();
        }
        this.listener.fragment.applyBackground(this.listener.position);
        if (AppSettings.useApply) {
            this.listener.fragment.editor.apply();
        } else {
            this.listener.fragment.editor.commit();
        }
        if (!this.listener.fragment.returnResult) {
            Intent intent = new Intent();
            intent.putExtra("selected", this.listener.position);
            this.listener.fragment.activity.setResult(Activity.RESULT_OK, intent);
        }
    }
}
