// Stands in for the data store's cached state with its version.
package datastore;

public abstract class State {
    public final int version;

    protected State(int version) {
        this.version = version;
    }
}
