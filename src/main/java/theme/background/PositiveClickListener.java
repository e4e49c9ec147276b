package theme.background;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import settings.AppSettings;

class PositiveClickListener implements DialogInterface.OnClickListener{

    final ApplyClickListener fragment;

    PositiveClickListener(final ApplyClickListener context){
        fragment = context;
    }
    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Stores the grid position, unlike the "No" handler.
        fragment.fragment.tPrefsEditor.putInt("theme_no", fragment.position);
        if (AppSettings.useApply) {
            fragment.fragment.tPrefsEditor.apply();
        } else {
            fragment.fragment.tPrefsEditor.commit();
        }
        fragment.fragment.tPrefsEditor.putBoolean("isPhotoSet", false);
        // isPhotoSet is cleared before applyBackground runs, so the photo no longer counts as the
        // active background.
        AppSettings.isPhotoSet = false;
        if (AppSettings.useApply) {
            fragment.fragment.tPrefsEditor.apply();
        } else {
            fragment.fragment.tPrefsEditor.commit();
        }
        fragment.fragment.applyBackground(fragment.position);
        // Persists the SelectedBgPath that applyBackground puts but does not commit itself.
        if (AppSettings.useApply) {
            fragment.fragment.tPrefsEditor.apply();
        } else {
            fragment.fragment.tPrefsEditor.commit();
        }
        if (!fragment.fragment.returnsResult) {
            Intent intent = new Intent();
            intent.putExtra("selected", fragment.position);
            fragment.fragment.mContext.setResult(Activity.RESULT_OK, intent);
        }
    }
}
