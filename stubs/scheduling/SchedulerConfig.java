// Stands in for the transport library's scheduler config (nothing of it is called).
package scheduling;

public class SchedulerConfig {
}
