// Stands in for a list layout manager: its children, height and paddings.
package layout;

import android.content.Context;
import android.widget.FrameLayout;

public class Container extends FrameLayout {
    public int height;

    public Container(Context context) {
        super(context);
    }
}
