/*
 * Renders one screen for a person to look at, with no assertions. It starts DiyCustomActivity with
 * the fragment named by the "fragment" system property and lets queued and background work settle.
 * It then prints the view tree with ids, texts and item counts, and draws the decor view into
 * target/screen.png. With no property set, Screens.start leaves the extra out and the activity
 * shows its default screen.
 */
package theme.background;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ikeyboard.theme.Siberian.husky.keyboard.activity.DiyCustomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start, run by hand: mvn test -Dtest=ScreenExample -Dfragment=BackgroundFragment2
 * starts DiyCustomActivity with that fragment, prints the screen's views and writes it to
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenExample {

    @Test
    public void show() throws Exception {
        // System.getProperty returns null when -Dfragment is absent.
        DiyCustomActivity activity = Screens.start(System.getProperty("fragment"));
        // Twenty rounds of a 50 ms sleep and an idle give worker threads about a second to post
        // back, and each idle runs what they posted.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            Screens.idle();
        }
        View root = activity.getWindow().getDecorView();
        print(root, "");
        // The bitmap takes the decor view's laid-out size, and NATIVE graphics mode makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which mvn sets to the project root.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Prints one line per view, indented two spaces per level, then recurses only into plain
     * ViewGroups; adapter-backed views show an item count instead of their children, since those
     * children are only the rows laid out.
     */
    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // The positive check also skips NO_ID, which is -1; getResourceEntryName turns the id into
        // its name, such as options_list.
        if (view.getId() != View.NO_ID && view.getId() > 0) {
            line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            line.append(" items=").append(((AdapterView<?>) view).getAdapter().getCount());
        }
        if (view instanceof RecyclerView) {
            line.append(" items=").append(((RecyclerView) view).getAdapter().getItemCount());
        }
        System.out.println(line);
        if (view instanceof ViewGroup && !(view instanceof AdapterView) && !(view instanceof RecyclerView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
