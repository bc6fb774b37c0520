// Stands in for the transport library's event priority.
package priority;

public enum Priority {
    DEFAULT, VERY_LOW, HIGHEST
}
