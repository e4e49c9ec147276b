/*
 * Shows a fixed set of drawable backgrounds in a five-column RecyclerView grid, and marks as
 * selected the one whose resource id is stored under item in the MYPREF preferences file.
 * onCreateView builds the ThemeItem list in a set order, sets each item's flag by comparing its
 * resource id with the stored value, and hands the list to ThemeListAdapter. Nothing here writes
 * that preference, so the mark shows whatever was saved before the view was created.
 */
package theme.background;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ikeyboard.theme.Siberian.husky.keyboard.R;

import java.util.ArrayList;

import model.ThemeItem;
import adapter.ThemeListAdapter;

public class ThemeGridFragment extends Fragment {
    /**
     * Static, so one value is shared by all instances of this fragment and outlives any single
     * view.
     */
    public static boolean reloadRequired;
    SharedPreferences prefs;
    ThemeListAdapter themeAdapter;
    ArrayList<ThemeItem> themeItems;
    RecyclerView recyclerView;
    /**
     * Holds a drawable resource id, not a grid position. The default 0 matches no item, because
     * Android never assigns 0 as a resource id, so nothing is marked when the key is absent.
     */
    int selectedTheme;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout attributes on the root of fragment_grid_theme are
        // not applied here.
        View view = inflater.inflate(R.layout.fragment_grid_theme, null);

        // List order is grid order, and it does not follow the drawable numbers. The first ten
        // entries are bg1, bg17, bg28 and so on up to bg105; after them come most of the other
        // numbers from bg18 to bg108 in ascending order. Every item starts unselected, and the
        // loop below sets the real flag.
        themeItems = new ArrayList<>();
        themeItems.add(new ThemeItem(R.drawable.bg1, false));
        themeItems.add(new ThemeItem(R.drawable.bg17, false));
        themeItems.add(new ThemeItem(R.drawable.bg28, false));
        themeItems.add(new ThemeItem(R.drawable.bg39, false));
        themeItems.add(new ThemeItem(R.drawable.bg50, false));
        themeItems.add(new ThemeItem(R.drawable.bg61, false));
        themeItems.add(new ThemeItem(R.drawable.bg72, false));
        themeItems.add(new ThemeItem(R.drawable.bg83, false));
        themeItems.add(new ThemeItem(R.drawable.bg94, false));
        themeItems.add(new ThemeItem(R.drawable.bg105, false));
        themeItems.add(new ThemeItem(R.drawable.bg18, false));
        themeItems.add(new ThemeItem(R.drawable.bg19, false));
        themeItems.add(new ThemeItem(R.drawable.bg20, false));
        themeItems.add(new ThemeItem(R.drawable.bg21, false));
        themeItems.add(new ThemeItem(R.drawable.bg22, false));
        themeItems.add(new ThemeItem(R.drawable.bg23, false));
        themeItems.add(new ThemeItem(R.drawable.bg24, false));
        themeItems.add(new ThemeItem(R.drawable.bg25, false));
        themeItems.add(new ThemeItem(R.drawable.bg26, false));
        themeItems.add(new ThemeItem(R.drawable.bg27, false));
        themeItems.add(new ThemeItem(R.drawable.bg29, false));
        themeItems.add(new ThemeItem(R.drawable.bg30, false));
        themeItems.add(new ThemeItem(R.drawable.bg31, false));
        themeItems.add(new ThemeItem(R.drawable.bg32, false));
        themeItems.add(new ThemeItem(R.drawable.bg33, false));
        themeItems.add(new ThemeItem(R.drawable.bg34, false));
        themeItems.add(new ThemeItem(R.drawable.bg35, false));
        themeItems.add(new ThemeItem(R.drawable.bg36, false));
        themeItems.add(new ThemeItem(R.drawable.bg37, false));
        themeItems.add(new ThemeItem(R.drawable.bg38, false));
        themeItems.add(new ThemeItem(R.drawable.bg40, false));
        themeItems.add(new ThemeItem(R.drawable.bg41, false));
        themeItems.add(new ThemeItem(R.drawable.bg42, false));
        themeItems.add(new ThemeItem(R.drawable.bg43, false));
        themeItems.add(new ThemeItem(R.drawable.bg44, false));
        themeItems.add(new ThemeItem(R.drawable.bg45, false));
        themeItems.add(new ThemeItem(R.drawable.bg46, false));
        themeItems.add(new ThemeItem(R.drawable.bg47, false));
        themeItems.add(new ThemeItem(R.drawable.bg48, false));
        themeItems.add(new ThemeItem(R.drawable.bg49, false));
        themeItems.add(new ThemeItem(R.drawable.bg51, false));
        themeItems.add(new ThemeItem(R.drawable.bg52, false));
        themeItems.add(new ThemeItem(R.drawable.bg53, false));
        themeItems.add(new ThemeItem(R.drawable.bg54, false));
        themeItems.add(new ThemeItem(R.drawable.bg55, false));
        themeItems.add(new ThemeItem(R.drawable.bg56, false));
        themeItems.add(new ThemeItem(R.drawable.bg57, false));
        themeItems.add(new ThemeItem(R.drawable.bg58, false));
        themeItems.add(new ThemeItem(R.drawable.bg59, false));
        themeItems.add(new ThemeItem(R.drawable.bg60, false));
        themeItems.add(new ThemeItem(R.drawable.bg62, false));
        themeItems.add(new ThemeItem(R.drawable.bg63, false));
        themeItems.add(new ThemeItem(R.drawable.bg64, false));
        themeItems.add(new ThemeItem(R.drawable.bg65, false));
        themeItems.add(new ThemeItem(R.drawable.bg66, false));
        themeItems.add(new ThemeItem(R.drawable.bg67, false));
        themeItems.add(new ThemeItem(R.drawable.bg68, false));
        themeItems.add(new ThemeItem(R.drawable.bg69, false));
        themeItems.add(new ThemeItem(R.drawable.bg70, false));
        themeItems.add(new ThemeItem(R.drawable.bg71, false));
        themeItems.add(new ThemeItem(R.drawable.bg73, false));
        themeItems.add(new ThemeItem(R.drawable.bg74, false));
        themeItems.add(new ThemeItem(R.drawable.bg75, false));
        themeItems.add(new ThemeItem(R.drawable.bg76, false));
        themeItems.add(new ThemeItem(R.drawable.bg77, false));
        themeItems.add(new ThemeItem(R.drawable.bg79, false));
        themeItems.add(new ThemeItem(R.drawable.bg80, false));
        themeItems.add(new ThemeItem(R.drawable.bg82, false));
        themeItems.add(new ThemeItem(R.drawable.bg84, false));
        themeItems.add(new ThemeItem(R.drawable.bg87, false));
        themeItems.add(new ThemeItem(R.drawable.bg88, false));
        themeItems.add(new ThemeItem(R.drawable.bg89, false));
        themeItems.add(new ThemeItem(R.drawable.bg90, false));
        themeItems.add(new ThemeItem(R.drawable.bg91, false));
        themeItems.add(new ThemeItem(R.drawable.bg92, false));
        themeItems.add(new ThemeItem(R.drawable.bg93, false));
        themeItems.add(new ThemeItem(R.drawable.bg95, false));
        themeItems.add(new ThemeItem(R.drawable.bg96, false));
        themeItems.add(new ThemeItem(R.drawable.bg97, false));
        themeItems.add(new ThemeItem(R.drawable.bg98, false));
        themeItems.add(new ThemeItem(R.drawable.bg99, false));
        themeItems.add(new ThemeItem(R.drawable.bg100, false));
        themeItems.add(new ThemeItem(R.drawable.bg101, false));
        themeItems.add(new ThemeItem(R.drawable.bg102, false));
        themeItems.add(new ThemeItem(R.drawable.bg103, false));
        themeItems.add(new ThemeItem(R.drawable.bg104, false));
        themeItems.add(new ThemeItem(R.drawable.bg106, false));
        themeItems.add(new ThemeItem(R.drawable.bg107, false));
        // That makes 89 items in all; with 5 columns this gives 17 full rows and a last row of 4.
        themeItems.add(new ThemeItem(R.drawable.bg108, false));

        // Read only; nothing in this fragment writes this value.
        prefs = getContext().getSharedPreferences("MYPREF", Context.MODE_PRIVATE);
        selectedTheme = this.prefs.getInt("item", 0);
        // Each flag is recomputed from the stored id. Because every drawable here appears once, at
        // most one item ends up selected.
        for (int i = 0; i < themeItems.size(); i++) {
            themeItems.get(i).setSelected(themeItems.get(i).getResId() == selectedTheme);
        }
        recyclerView = view.findViewById(R.id.recyclerView);
        themeAdapter = new ThemeListAdapter(themeItems, getContext());

        // The column count is fixed at 5, unlike the width-based count in BackgroundFragment2.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(themeAdapter);

        return view;
    }
}
