// Stands in for a loader factory's timeout in milliseconds.
package loader;

public class Timeout {
    public final long millis;

    public Timeout(long millis) {
        this.millis = millis;
    }
}
