// Stands in for the image loader's URI loader: a model loader that gets its fetchers from the
// dispatcher that built it.
package loader;

public class Delegate extends Loader {
    public final Dispatcher dispatcher;

    public Delegate(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }
}
