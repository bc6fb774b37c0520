package app.menus;

import android.view.MenuItem;

/**
 * Told when an item of a menu is picked or the menu's items change.
 */
public interface MenuViewCallback {
    boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem menuItem);

    void onMenuItemsChanged(MenuBuilder menuBuilder);
}
