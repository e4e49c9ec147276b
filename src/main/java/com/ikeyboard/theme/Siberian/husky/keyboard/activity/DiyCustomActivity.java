package com.ikeyboard.theme.Siberian.husky.keyboard.activity;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.IOException;

import settings.AppSettings;
import theme.background.BackgroundFragment;

/**
 * The app's screen: shows the fragment whose class name the launching intent gives as
 * EXTRA_FRAGMENT, BackgroundFragment when it gives none.
 */
public class DiyCustomActivity extends FragmentActivity {
    public static final String EXTRA_FRAGMENT = "fragment";

    /** The photo that the fragments hand to PhotoCropActivity. */
    public static File tempPhotoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragments size their grids from the screen width read here.
        AppSettings.loadSettings(this);
        if (savedInstanceState == null) {
            String name = getIntent().getStringExtra(EXTRA_FRAGMENT);
            Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(),
                    name != null ? name : BackgroundFragment.class.getName());
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    /**
     * Turns the bitmap upright by the EXIF orientation of the file it was decoded from.
     */
    public static Bitmap fixOrientation(File file, Bitmap bitmap) throws IOException {
        int orientation = new ExifInterface(file.getAbsolutePath())
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int degrees;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            degrees = 90;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            degrees = 180;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            degrees = 270;
        } else {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
