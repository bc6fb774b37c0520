package app.window;

import android.view.Window;

import app.menus.MenuBuilder;

/**
 * The window a toolbar's menus open in.
 */
public class ToolbarWindow {
    // 108 is AppCompat's FEATURE_SUPPORT_ACTION_BAR
    private static final int FEATURE_ACTION_BAR = 108;

    public final Window window;

    public ToolbarWindow(Window window) {
        this.window = window;
    }

    /**
     * Tells the window's callback that the toolbar's menu panel closed.
     */
    public void closePanel(MenuBuilder menuBuilder) {
        Window.Callback callback = window.getCallback();
        if (callback != null) {
            callback.onPanelClosed(FEATURE_ACTION_BAR, menuBuilder);
        }
    }
}
