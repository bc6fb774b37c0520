package app.overflow;

import app.menus.MenuBuilder;

/**
 * Told when the items of the menu it shows change.
 */
public interface OverflowMenu {
    void onMenuChanged(MenuBuilder menuBuilder);
}
