// Stands in for the transport library's scheduler (nothing of it is called).
package schedulers;

public class Scheduler {
}
