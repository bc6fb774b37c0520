package app.result;

/**
 * Told the result of an activity it launched.
 */
public interface MenuItemListener {
    void handleOfferResult(Object result);
}
