package app.menus;

import android.content.Context;

/**
 * A menu being built, on the platform's menu implementation.
 */
public class MenuBuilder extends com.android.internal.view.menu.MenuBuilder {
    public MenuBuilder(Context context) {
        super(context);
    }
}
