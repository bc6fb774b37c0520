// Stands in for the transport library's work initializer (nothing of it is called).
package scheduling;

public class WorkInitializer {
}
