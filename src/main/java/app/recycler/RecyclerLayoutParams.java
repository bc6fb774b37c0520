package app.recycler;

import android.graphics.Rect;
import android.view.ViewGroup;

/**
 * A list child's margins plus the insets its decorations add around it.
 */
public class RecyclerLayoutParams extends ViewGroup.MarginLayoutParams {
    public final Rect insets = new Rect();

    public RecyclerLayoutParams(int width, int height) {
        super(width, height);
    }
}
