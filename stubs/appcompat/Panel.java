// Stands in for appcompat's panel feature state: which window feature a panel serves, its menu and
// whether it is shown.
package appcompat;

import menu.MenuItem;

public class Panel {
    public final int featureId;
    public MenuItem menu;
    public boolean isOpen;

    public Panel(int featureId, MenuItem menu) {
        this.featureId = featureId;
        this.menu = menu;
    }
}
