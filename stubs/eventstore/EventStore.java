// Stands in for the transport library's event store (nothing of it is called).
package eventstore;

public class EventStore {
}
