/*
 * Checks that ThemeGridFragment marks the theme whose drawable id is stored under "item" in the
 * "MYPREF" preferences, and that a tap stores the tapped theme and moves the mark. The id is
 * written before the screen starts, since the mark is expected on the first display.
 */
package theme.background;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ikeyboard.theme.Siberian.husky.keyboard.R;
import com.ikeyboard.theme.Siberian.husky.keyboard.activity.DiyCustomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeGridTest {

    @Test
    public void storedThemeIsMarkedAndATapMovesTheMark() {
        // bg28 is expected at adapter position 2, which is why the mark is checked there.
        RuntimeEnvironment.getApplication().getSharedPreferences("MYPREF", 0).edit().putInt("item", R.drawable.bg28).commit();
        DiyCustomActivity activity = Screens.start("ThemeGridFragment");
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        assertEquals(89, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, mark(grid, 2));
        assertEquals(View.GONE, mark(grid, 0));

        // Position 0 holds bg1, as the check after the click shows; idling afterwards lets the
        // click's rebinding run before the marks are read.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Screens.idle();

        assertEquals(R.drawable.bg1, RuntimeEnvironment.getApplication().getSharedPreferences("MYPREF", 0).getInt("item", 0));
        assertEquals(View.VISIBLE, mark(grid, 0));
        assertEquals(View.GONE, mark(grid, 2));
    }

    /**
     * Only rows that are laid out have a view holder; positions 0 and 2 are near the top, so both
     * are expected to be bound.
     */
    private static int mark(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.theme_mark).getVisibility();
    }
}
