// Stands in for AppCompat's ActionMenuView: its item-click owner (z) and its menu-change
// listener (u).
package androidx.appcompat.widget;

import app.actions.ActionMenuCallback;
import app.overflow.OverflowMenu;

public class ActionMenuView {
    public ActionMenuCallback z;
    public OverflowMenu u;
}
