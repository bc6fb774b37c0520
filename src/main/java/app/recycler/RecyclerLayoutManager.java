package app.recycler;

import android.view.View;
import android.view.ViewGroup;

/**
 * Lays out the children of a list; width is the list's laid-out width.
 */
public class RecyclerLayoutManager {
    private final ViewGroup parent;
    public int width;

    public RecyclerLayoutManager(ViewGroup parent) {
        this.parent = parent;
        this.width = parent.getWidth();
    }

    public int getPaddingLeft() {
        return parent.getPaddingLeft();
    }

    public int getPaddingRight() {
        return parent.getPaddingRight();
    }

    public View getChildAt(int index) {
        return parent.getChildAt(index);
    }
}
