package app.recycler;

import android.view.View;

/**
 * The bounds a list checks its children against: the parent's start and end, and each child's
 * edges including margins and decoration insets.
 */
public interface LayoutHelper {
    int getItemCount();

    int getAvailableWidth();

    View getChildAt(int index);

    int getViewLeftMargin(View view);

    int getViewRightMargin(View view);
}
