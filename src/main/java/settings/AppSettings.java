package settings;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;

/**
 * The settings that the background screens share, and the values they persist in PREFS_NAME.
 */
public class AppSettings {
    public static final String PREFS_NAME = "keyboard_theme_prefs";

    /** Chooses apply() over commit() for every save of the shared editors. */
    public static boolean useApply;
    public static boolean isPhotoSet;
    public static boolean isBgOn;
    public static boolean isGifOn;
    public static boolean backgroundApplied;
    public static boolean colorCodeChanged;
    public static ArrayList<String> giftThemePaths = new ArrayList<>();
    public static ArrayList<String> giftThumbNames = new ArrayList<>();
    public static File downloadFile;
    public static String selectedBgName;
    public static String selectedBgPath;
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Reads the screen size and the values these screens persist back from PREFS_NAME.
     */
    public static void loadSettings(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        isPhotoSet = prefs.getBoolean("isPhotoSet", false);
        isBgOn = prefs.getBoolean("isBgOn", false);
        isGifOn = prefs.getBoolean("isGifOn", false);
        selectedBgPath = prefs.getString("SelectedBgPath", null);
    }

    /**
     * The largest power of two that keeps the decoded image at least reqWidth x reqHeight.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int halfHeight = options.outHeight / 2;
        int halfWidth = options.outWidth / 2;
        while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * The file path of a picked image: the path of a file: URI, or the media store's data column
     * of a content: URI (null when it has none).
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        return null;
    }

    /**
     * Keeps read access to a picked URI; a provider that grants no persistable access is logged.
     */
    public static void saveUriPermission(Context context, Uri uri) {
        try {
            context.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (SecurityException e) {
            Log.w("AppSettings", "No persistable permission for " + uri);
        }
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
