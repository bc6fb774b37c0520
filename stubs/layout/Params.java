// Stands in for a list's child layout params with the item decoration insets.
package layout;

import android.graphics.Rect;
import android.view.ViewGroup;

public class Params extends ViewGroup.MarginLayoutParams {
    public final Rect decorInsets = new Rect();

    public Params(int width, int height) {
        super(width, height);
    }
}
