// Stands in for the data store's uninitialized state.
package datastore;

public final class Idle extends State {
    public static final Idle INSTANCE = new Idle();

    private Idle() {
        super(-1);
    }
}
