// Stands in for appcompat's delegate as the owner of the window's panels: it closes them and tells
// the window callback.
package appcompat;

import android.view.Window;

import menu.MenuItem;

public class PanelState {
    public Panel[] panels;
    public boolean hasActionBar;
    public Window window;
    public boolean destroyed;

    public PanelState(Window window, Panel[] panels, boolean hasActionBar) {
        this.window = window;
        this.panels = panels;
        this.hasActionBar = hasActionBar;
    }

    // Tells the window callback once per open panel; without a menu the panel's own is reported.
    public void callOnPanelClosed(int featureId, Panel panel, MenuItem menu) {
        if (panel != null) {
            if (!panel.isOpen) {
                return;
            }
            panel.isOpen = false;
            if (menu == null) {
                menu = panel.menu;
            }
        }
        Window.Callback callback = window.getCallback();
        if (!destroyed && callback != null) {
            callback.onPanelClosed(featureId, menu);
        }
    }

    public void closePanel(Panel panel, boolean doCallback) {
        if (doCallback) {
            callOnPanelClosed(panel.featureId, panel, null);
        }
        panel.isOpen = false;
    }
}
