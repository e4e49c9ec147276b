/*
 * Checks the screen shown when no fragment is named: the activity hosts BackgroundFragment, whose
 * grid lists three bundled blank backgrounds from the app assets and has drawn an image into its
 * first cell.
 */
package theme.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ImageView;

import com.ikeyboard.theme.Siberian.husky.keyboard.activity.DiyCustomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsBackgroundFragmentWithTheBundledBackgrounds() {
        DiyCustomActivity activity = Screens.start(null);

        assertTrue(Screens.fragment(activity) instanceof BackgroundFragment);
        GridView grid = Screens.find(activity.getWindow().getDecorView(), GridView.class);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("file:///android_asset/backgroundblank/blank1.png", grid.getAdapter().getItem(0));
        // A non-null drawable shows the first asset was loaded into its cell, not just listed by
        // the adapter.
        assertNotNull(((ImageView) grid.getChildAt(0)).getDrawable());
    }
}
