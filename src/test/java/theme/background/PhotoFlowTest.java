/*
 * Drives the photo path of the background screens under Robolectric. A tap on the gallery layout
 * opens an options dialog, and its first entry starts an image pick. The result returned to the
 * fragment is decoded, turned upright, scaled and written to DiyCustomActivity.tempPhotoFile
 * before the crop screen starts with request code 7. pickFromLibrary carries each test through the
 * dialog and hands back the started intent, which receiveResult needs to route a result back.
 * tempPhotoFile is static and shared by all the fragments in PICKERS, so each test reads it right
 * after the step that writes it.
 */
package theme.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ikeyboard.theme.Siberian.husky.keyboard.R;
import com.ikeyboard.theme.Siberian.husky.keyboard.activity.DiyCustomActivity;
import com.ikeyboard.theme.Siberian.husky.keyboard.activity.PhotoCropActivity;
import com.ikeyboard.theme.Siberian.husky.keyboard.common.OptionsDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import settings.AppSettings;

/**
 * NATIVE graphics mode makes Bitmap, Canvas and BitmapFactory hold real pixels, which the rotation
 * and scaling checks read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoFlowTest {

    /** The fragments that take a picked (98) or captured (99) photo to the crop screen. */
    private static final String[] PICKERS = {"BackgroundFragment", "BackgroundFragment2", "BackgroundFragment3",
            "BackgroundPickerFragment", "PhotoPickerFragment"};

    /**
     * Runs before each test so the fragments' storage permission checks find both permissions
     * granted and go on to the picker and file work.
     */
    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void galleryButtonAsksAndStartsThePicker() {
        DiyCustomActivity activity = Screens.start("PhotoPickerFragment");
        ShadowActivity.IntentForResult pick = pickFromLibrary(activity);

        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // The low 16 bits carry the fragment's own request code; androidx adds the fragment's
        // index above them when a fragment starts an activity for result, so 98 is compared after
        // masking.
        assertEquals(98, pick.requestCode & 0xffff);
        // Two entries are expected under the "AdManager" tag, one for an interstitial request and
        // one for its show, by the time the picker has started.
        assertEquals(2, ShadowLog.getLogsForTag("AdManager").size());
    }

    @Test
    public void pickedPhotoIsTurnedUprightAndHandedToTheCropScreen() throws Exception {
        // 40 x 20, red left and blue right, its EXIF saying it is to be turned 90 degrees clockwise.
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        // The whole bitmap is filled red first, then columns 20 to 39 are painted blue, leaving
        // the left half red.
        photo.eraseColor(Color.RED);
        for (int x = 20; x < 40; x++) {
            for (int y = 0; y < 20; y++) {
                photo.setPixel(x, y, Color.BLUE);
            }
        }
        // The orientation tag is set on the saved file, leaving the pixels sideways so only code
        // that reads EXIF can turn them upright.
        File file = writeJpeg(photo, "picked.jpg");
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        DiyCustomActivity activity = Screens.start("BackgroundFragment3");
        // A cancelled pick changes nothing.
        shadowOf(activity).receiveResult(pickFromLibrary(activity).intent, Activity.RESULT_CANCELED, null);
        // getNextStartedActivityForResult pops from a queue, and pickFromLibrary already popped
        // the picker, so null means nothing was started after the cancel.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // A fresh pick is needed because each started intent is popped when returned, and
        // receiveResult matches the result to that intent.
        shadowOf(activity).receiveResult(pickFromLibrary(activity).intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PhotoCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The default passed is true, so this passes only when the extra is present and false.
        assertFalse(crop.intent.getBooleanExtra("flg", true));
        assertEquals(7, crop.requestCode & 0xffff);
        // Turning the 40 x 20 image 90 degrees clockwise gives 20 x 40, with the red left half now
        // on top and the blue right half below; (10, 5) lies in the top half and (10, 35) in the
        // bottom, and the thresholds leave room for JPEG loss.
        Bitmap upright = BitmapFactory.decodeFile(DiyCustomActivity.tempPhotoFile.getAbsolutePath());
        assertEquals(20, upright.getWidth());
        assertEquals(40, upright.getHeight());
        assertTrue(Color.red(upright.getPixel(10, 5)) > 200 && Color.blue(upright.getPixel(10, 5)) < 60);
        assertTrue(Color.blue(upright.getPixel(10, 35)) > 200 && Color.red(upright.getPixel(10, 35)) < 60);
    }

    @Test
    public void largePhotosAreScaledDownToTheScreen() throws Exception {
        // 1600 x 1600 on the 320 x 470 screen: a sample size of 4 gives 400 x 400.
        File large = writeJpeg(Bitmap.createBitmap(1600, 1600, Bitmap.Config.ARGB_8888), "large.jpg");
        // Each screen is checked on both paths: code 98 decodes the picked URI, while code 99 with
        // no data reads tempPhotoFile itself.
        for (String name : PICKERS) {
            Fragment fragment = Screens.fragment(Screens.start(name));
            fragment.onActivityResult(98, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(large)));
            assertEquals(name, 400, BitmapFactory.decodeFile(DiyCustomActivity.tempPhotoFile.getAbsolutePath()).getWidth());

            // The pick path has just overwritten tempPhotoFile with its 400-wide result, so the
            // large image is copied back before the capture path reads it.
            Files.copy(large.toPath(), DiyCustomActivity.tempPhotoFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            fragment.onActivityResult(99, Activity.RESULT_OK, null);
            assertEquals(name, 400, BitmapFactory.decodeFile(DiyCustomActivity.tempPhotoFile.getAbsolutePath()).getWidth());
        }
    }

    @Test
    public void aPhotoThatCannotBeReadOpensNoCropScreen() throws Exception {
        for (String name : PICKERS) {
            DiyCustomActivity activity = Screens.start(name);
            Fragment fragment = Screens.fragment(activity);
            // A picked URI with no file path behind it.
            fragment.onActivityResult(98, Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://media/external/images/media/1")));
            // A captured file that holds no image.
            Files.write(DiyCustomActivity.tempPhotoFile.toPath(), new byte[] {1, 2, 3});
            // Both bad inputs go through before the single check, so a crop screen started by
            // either one makes the assert fail.
            fragment.onActivityResult(99, Activity.RESULT_OK, null);
            assertNull(name, shadowOf(activity).getNextStartedActivityForResult());
        }
    }

    @Test
    public void cropScreenSetsThePhotoAsBackground() throws Exception {
        // The image content does not matter; it only has to decode.
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        DiyCustomActivity.tempPhotoFile = writeJpeg(photo, "temp_photo.jpeg");
        // Cleared first so the checks below can only pass if the click sets it.
        AppSettings.isPhotoSet = false;
        // "flg" false matches the extra the pickers were shown to send.
        PhotoCropActivity crop = Robolectric.buildActivity(PhotoCropActivity.class,
                new Intent().putExtra("flg", false)).setup().get();

        crop.findViewById(R.id.btn_set_photo).performClick();

        assertTrue(AppSettings.isPhotoSet);
        // The flag is expected both in the static field and persisted in the preferences under
        // "isPhotoSet".
        assertTrue(Screens.prefs().getBoolean("isPhotoSet", false));
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertTrue(crop.isFinishing());
    }

    /** Taps the pick layout, checks the "Select Photo" dialog and chooses its first entry. */
    private static ShadowActivity.IntentForResult pickFromLibrary(DiyCustomActivity activity) {
        // Screens inflate either layout_gallery or pickButtonLayout, so whichever id exists in the
        // current layout is the one clicked.
        activity.findViewById(activity.findViewById(R.id.layout_gallery) != null ? R.id.layout_gallery : R.id.pickButtonLayout).performClick();
        // Idling runs the click's posted work so the dialog is showing before it is inspected.
        Screens.idle();
        OptionsDialog dialog = (OptionsDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Select Photo", ((TextView) dialog.findViewById(R.id.options_title)).getText().toString());
        ListView list = dialog.findViewById(R.id.options_list);
        assertEquals("Choose From Library", list.getAdapter().getItem(0));
        assertEquals("Cancel", list.getAdapter().getItem(1));
        // Clicking position 0 chooses "Choose From Library", which is expected to close the dialog
        // and start the picker.
        list.performItemClick(null, 0, 0);
        assertFalse(dialog.isShowing());
        // Pops the picker intent from the shadow's queue, so a later call returns only activities
        // started after this one.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Writes at quality 100 into the app cache directory, replacing any file of the same name;
     * JPEG still shifts colours slightly, so callers compare pixels with margins.
     */
    private static File writeJpeg(Bitmap bitmap, String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }
}
