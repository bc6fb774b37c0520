// Stands in for the image loader's model loader factory.
package loader;

public interface RequestFactory {
    Loader open(Request request);
}
