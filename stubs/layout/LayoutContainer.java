// Stands in for a view-bounds check callback: the children and the parent's usable edges.
package layout;

import android.view.View;

public interface LayoutContainer {
    View getChildAt(int index);

    int getCount();

    int getRemaining();

    int getTopOffset(View view);

    int getBottomOffset(View view);
}
