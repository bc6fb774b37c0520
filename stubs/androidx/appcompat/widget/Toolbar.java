// Stands in for AppCompat's Toolbar: only its menu-item click listener (G, answered by a).
package androidx.appcompat.widget;

import android.view.MenuItem;

public class Toolbar {
    public OnMenuItemClickListener G;

    public interface OnMenuItemClickListener {
        boolean a(MenuItem item);
    }
}
