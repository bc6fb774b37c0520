package app.actions;

/**
 * The owner an action menu view hands picked items to.
 */
public interface ActionMenuCallback {
}
