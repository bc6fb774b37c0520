// Stands in for appcompat's menu presenter callback: a menu closes or opens.
package menu;

public interface MenuPresenter {
    void updateMenuState(MenuItem menuItem, boolean allMenusAreClosing);

    boolean onMenuOpened(MenuItem menuItem);
}
