/*
 * Reads DiyCustomActivity.tempPhotoFile in onCreate, so a caller must set that field before
 * starting this screen. The button only records that a photo is set. It updates the static
 * AppSettings.isPhotoSet for code already running, and it persists the same flag under the key
 * that AppSettings.loadSettings reads on the next start.
 */
package com.ikeyboard.theme.Siberian.husky.keyboard.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ikeyboard.theme.Siberian.husky.keyboard.R;

import settings.AppSettings;

/**
 * Shows the photo in DiyCustomActivity.tempPhotoFile; its button sets that photo as the keyboard
 * background and returns RESULT_OK. Every caller passes "flg" false, so no crop shape is offered.
 */
public class PhotoCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_crop);
        ((ImageView) findViewById(R.id.crop_image))
                .setImageBitmap(BitmapFactory.decodeFile(DiyCustomActivity.tempPhotoFile.getAbsolutePath()));
        findViewById(R.id.btn_set_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppSettings.isPhotoSet = true;
                SharedPreferences.Editor editor = getSharedPreferences(AppSettings.PREFS_NAME, MODE_PRIVATE).edit();
                editor.putBoolean("isPhotoSet", true);
                // commit() writes synchronously; apply() queues the write and returns at once.
                if (AppSettings.useApply) {
                    editor.apply();
                } else {
                    editor.commit();
                }
                // The result is set before finish() so the launching screen receives RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
