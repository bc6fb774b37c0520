// Stands in for a model loader of the given kind built over a loader factory.
package loader;

public class Wrapper extends Loader {
    public final int kind;
    public final Factory factory;

    public Wrapper(int kind, Factory factory) {
        this.kind = kind;
        this.factory = factory;
    }
}
