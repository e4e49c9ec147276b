/*
 * Shared helpers for the tests in this package. start launches DiyCustomActivity with an optional
 * fragment class, runs it to resumed and idles the main looper. The other helpers read back what
 * the screen holds: the fragment in the content frame, the first view of a given type, and the
 * app's SharedPreferences. They also drive the main looper and create files in the giftheme
 * directory. Tests call start first and then use these helpers on the activity it returns.
 */
package theme.background;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ikeyboard.theme.Siberian.husky.keyboard.activity.DiyCustomActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import settings.AppSettings;

/** Starts the app as its launcher does and looks into what it shows. */
final class Screens {

    /**
     * fragment is a simple class name in theme.background; null leaves EXTRA_FRAGMENT unset, which
     * StartTest shows yields BackgroundFragment. setup runs create, start and resume, and the idle
     * afterwards runs tasks posted during them.
     */
    static DiyCustomActivity start(String fragment) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiyCustomActivity.class);
        if (fragment != null) {
            intent.putExtra(DiyCustomActivity.EXTRA_FRAGMENT, "theme.background." + fragment);
        }
        DiyCustomActivity activity = Robolectric.buildActivity(DiyCustomActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(DiyCustomActivity activity) {
        // The fragment is looked up in the android.R.id.content container; null comes back if
        // nothing sits there, and the unchecked cast fails at the caller's assignment if the type
        // differs.
        return (T) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    static void idle() {
        // Runs the tasks queued on the main looper that are due, including ones posted by other
        // threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for work that a worker thread hands back. */
    static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds of 20 ms, about five seconds; it returns quietly when time runs out,
        // so the caller must check the condition itself afterwards.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    /**
     * Depth-first, testing the view itself before its children in order, and returns the first
     * match or null.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static File giftThemeDir() {
        // The directory sits under external storage at Android/data/<package name>/giftheme.
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/giftheme");
    }

    /**
     * Creates the parent directories if needed and writes three bytes, not an image, replacing any
     * existing file of that name.
     */
    static File giftTheme(String name) throws IOException {
        File file = new File(giftThemeDir(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {1, 2, 3});
        }
        return file;
    }

    static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; PhotoFlowTest reads "isPhotoSet" from these preferences after
        // the crop screen sets it.
        return RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS_NAME, 0);
    }

    private Screens() {
    }
}
