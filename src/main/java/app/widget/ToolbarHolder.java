package app.widget;

import app.actions.ActionMenuCallback;

/**
 * The action menu callback of a toolbar; target is the Toolbar.
 */
public class ToolbarHolder implements ActionMenuCallback {
    public final Object target;

    public ToolbarHolder(Object target) {
        this.target = target;
    }
}
