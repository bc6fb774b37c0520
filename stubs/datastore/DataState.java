// Stands in for the data store's state holding data read at a version.
package datastore;

public final class DataState extends State {
    public final Object value;

    public DataState(Object value, int version) {
        super(version);
        this.value = value;
    }
}
