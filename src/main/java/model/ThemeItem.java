package model;

/**
 * One drawable of the theme grid and whether it is the chosen one.
 */
public class ThemeItem {
    private final int resId;
    private boolean selected;

    public ThemeItem(int resId, boolean selected) {
        this.resId = resId;
        this.selected = selected;
    }

    public int getResId() {
        return resId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
