/*
 * Drives each background grid inside DiyCustomActivity under Robolectric. Each test opens the
 * named fragment, taps an entry to get its apply dialog and presses cancel or apply. It then
 * checks the dialog state, the toast, the saved preferences and the activity result. A GRIDS row
 * supplies the fragment name, asset folder and button ids, so the same steps cover all four grids.
 * The photo tests loop over every row within one test and restart with cleared preferences each
 * time.
 */
package theme.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.GridView;
import android.widget.TextView;

import com.ikeyboard.theme.Siberian.husky.keyboard.R;
import com.ikeyboard.theme.Siberian.husky.keyboard.activity.DiyCustomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import settings.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class BackgroundGridsTest {

    /** The four grids: fragment, its asset folder, its dialog's apply and cancel buttons. */
    private static final Object[][] GRIDS = {
            {"BackgroundFragment", "backgroundblank", R.id.btn_apply, R.id.btn_cancel},
            {"BackgroundFragment2", "backgroundflower", R.id.ctvNotice_apply, R.id.ctvNotice_ok},
            {"BackgroundFragment3", "backgroundneon", R.id.ctvNotice_apply, R.id.ctvNotice_ok},
            {"BackgroundPickerFragment", "backgroundlove", R.id.btn_apply, R.id.btn_close},
    };

    @Test
    public void backgroundFragmentListsAndApplies() throws Exception {
        listAndApply(GRIDS[0]);
    }

    @Test
    public void backgroundFragment2ListsAndApplies() throws Exception {
        listAndApply(GRIDS[1]);
    }

    @Test
    public void backgroundFragment3ListsAndApplies() throws Exception {
        listAndApply(GRIDS[2]);
    }

    @Test
    public void backgroundPickerFragmentListsAndApplies() throws Exception {
        listAndApply(GRIDS[3]);
    }

    private void listAndApply(Object[] grid) throws Exception {
        // The gift file is created before the screen starts so the grid lists it; the asserts
        // below expect it last, at position 3 of four.
        File gift = Screens.giftTheme("gift.png");
        DiyCustomActivity activity = Screens.start((String) grid[0]);
        GridView gridView = Screens.find(activity.getWindow().getDecorView(), GridView.class);
        assertEquals(4, gridView.getAdapter().getCount());
        // Entries from assets are android_asset URLs, while the gift entry is a plain file path.
        assertTrue(((String) gridView.getAdapter().getItem(0)).startsWith("file:///android_asset/" + grid[1] + "/"));
        assertEquals(gift.getPath(), new File((String) gridView.getAdapter().getItem(3)).getPath());

        // Cancel closes the dialog and asks for an interstitial.
        Dialog dialog = tap(gridView, 3);
        assertEquals("Apply This Background ?", Screens.find(dialog.getWindow().getDecorView(), TextView.class).getText().toString());
        dialog.findViewById((Integer) grid[3]).performClick();
        assertFalse(dialog.isShowing());
        // The cancel's request must be the first log entry under the AdManager tag in this test.
        assertEquals("interstitial requested", ShadowLog.getLogsForTag("AdManager").get(0).msg);

        dialog = tap(gridView, 3);
        dialog.findViewById((Integer) grid[2]).performClick();
        // Runs queued main-thread work so the dismissal and the toast have happened before the
        // asserts.
        Screens.idle();
        assertFalse(dialog.isShowing());
        assertEquals("Background Apply Successfully", Screens.find(ShadowToast.getLatestToast().getView(), TextView.class).getText().toString());
        SharedPreferences prefs = Screens.prefs();
        // Each default is the opposite of the expected value, so a missing key fails the check.
        assertTrue(prefs.getBoolean("isBgOn", false));
        assertFalse(prefs.getBoolean("isGifOn", true));
        assertFalse(prefs.getBoolean("isColorCodeChange", true));
        // Applying position 3 saves the gift file's path, the same string the adapter returns for
        // that entry.
        assertEquals(gridView.getAdapter().getItem(3), prefs.getString("SelectedBgPath", null));
        assertSelected(activity, 3);
    }

    @Test
    public void yesReplacesThePhotoInEachGrid() throws Exception {
        for (Object[] grid : GRIDS) {
            DiyCustomActivity activity = startWithPhotoSet(grid);
            GridView gridView = Screens.find(activity.getWindow().getDecorView(), GridView.class);
            answer(tapApply(gridView, grid), AlertDialog.BUTTON_POSITIVE);

            SharedPreferences prefs = Screens.prefs();
            // 1 is the grid position tapped in tapApply; the default of -9 marks a missing key.
            assertEquals(1, prefs.getInt("theme_no", -9));
            assertFalse(prefs.getBoolean("isPhotoSet", true));
            assertFalse(AppSettings.isPhotoSet);
            assertTrue(prefs.getBoolean("isBgOn", false));
            assertEquals(gridView.getAdapter().getItem(1), prefs.getString("SelectedBgPath", null));
            assertSelected(activity, 1);
        }
    }

    @Test
    public void noKeepsThePhotoInEachGrid() throws Exception {
        for (Object[] grid : GRIDS) {
            DiyCustomActivity activity = startWithPhotoSet(grid);
            GridView gridView = Screens.find(activity.getWindow().getDecorView(), GridView.class);
            answer(tapApply(gridView, grid), AlertDialog.BUTTON_NEGATIVE);

            // No stores the answer's button id, as the No listeners do.
            SharedPreferences prefs = Screens.prefs();
            assertEquals(DialogInterface.BUTTON_NEGATIVE, prefs.getInt("theme_no", -9));
            assertTrue(prefs.getBoolean("isPhotoSet", false));
            assertTrue(AppSettings.isPhotoSet);
            // Neither key exists, because startWithPhotoSet cleared the preferences and declining
            // applies no background.
            assertFalse(prefs.contains("isBgOn"));
            assertFalse(prefs.contains("SelectedBgPath"));
            // The result carries that same button id, -2 for the negative button, not a grid
            // position.
            assertSelected(activity, DialogInterface.BUTTON_NEGATIVE);
        }
    }

    private static DiyCustomActivity startWithPhotoSet(Object[] grid) {
        // commit() writes synchronously, so the flag is stored before the activity's onCreate
        // loads the settings.
        Screens.prefs().edit().clear().putBoolean("isPhotoSet", true).commit();
        return Screens.start((String) grid[0]);
    }

    private static Dialog tap(GridView gridView, int position) {
        // The child view, the position and the row id are all given; the id equals the position.
        gridView.performItemClick(gridView.getChildAt(position), position, position);
        Screens.idle();
        // The newest dialog is the one this tap opened.
        return ShadowDialog.getLatestDialog();
    }

    /** Applies grid entry 1, which asks the replace-photo question first. */
    private static AlertDialog tapApply(GridView gridView, Object[] grid) {
        tap(gridView, 1).findViewById((Integer) grid[2]).performClick();
        Screens.idle();
        // With isPhotoSet true, the apply button opens this alert instead of applying at once.
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        // Identifies the question by its message text from R.string.replace_photo.
        assertEquals(gridView.getContext().getString(R.string.replace_photo), shadowOf(question).getMessage().toString());
        return question;
    }

    private static void answer(AlertDialog question, int button) {
        // Clicking the alert's own button runs the listener the fragment attached; idling then
        // lets that listener finish.
        question.getButton(button).performClick();
        Screens.idle();
    }

    private static void assertSelected(Activity activity, int selected) {
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // -9 would show that no "selected" extra was put.
        assertEquals(selected, shadow.getResultIntent().getIntExtra("selected", -9));
    }
}
