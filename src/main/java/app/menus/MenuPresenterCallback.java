package app.menus;

/**
 * Told when a presented menu opens or closes.
 */
public interface MenuPresenterCallback {
    boolean onMenuOpened(MenuBuilder menuBuilder);

    void onMenuClosed(MenuBuilder menuBuilder, boolean allMenusAreClosing);
}
