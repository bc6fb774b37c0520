// Stands in for appcompat's menu builder: a framework menu that knows the menu it is a sub-menu of.
package menu;

import android.content.Context;

import com.android.internal.view.menu.MenuBuilder;

public class MenuItem extends MenuBuilder {
    public final MenuItem parent;

    public MenuItem(Context context, MenuItem parent) {
        super(context);
        this.parent = parent;
    }

    @Override
    public MenuItem getRootMenu() {
        return parent == null ? this : parent.getRootMenu();
    }
}
