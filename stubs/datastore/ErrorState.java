// Stands in for the data store's state after a failed read.
package datastore;

public final class ErrorState extends State {
    public final Throwable error;

    public ErrorState(Throwable error, int version) {
        super(version);
        this.error = error;
    }
}
