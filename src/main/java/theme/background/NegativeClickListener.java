package theme.background;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import settings.AppSettings;

class NegativeClickListener implements DialogInterface.OnClickListener{

    final ApplyClickListener fragment;

    NegativeClickListener(final ApplyClickListener context){
        fragment= context;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the button id, DialogInterface.BUTTON_NEGATIVE (-2), not a grid position. That
        // is the value stored and returned. The background is not applied.
        fragment.fragment.tPrefsEditor.putInt("theme_no", which);
        if (AppSettings.useApply) {
            fragment.fragment.tPrefsEditor.apply();
        } else {
            fragment.fragment.tPrefsEditor.commit();
        }
        if (!fragment.fragment.returnsResult) {
            Intent intent = new Intent();
            intent.putExtra("selected", which);
            fragment.fragment.mContext.setResult(Activity.RESULT_OK, intent);
        }
    }
}
