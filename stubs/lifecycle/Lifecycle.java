// Stands in for a codec adapter's lifecycle and event calls.
package lifecycle;

public interface Lifecycle {
    void start();

    void flush();

    void shutdown();

    void waitUntilIdle();

    void onEvent(int event);

    void onStateChange(int state);
}
