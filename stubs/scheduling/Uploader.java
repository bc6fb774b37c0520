// Stands in for the transport library's uploader (nothing of it is called).
package scheduling;

public class Uploader {
}
