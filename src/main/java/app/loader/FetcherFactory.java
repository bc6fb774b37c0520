package app.loader;

/**
 * Loads content URIs with the fetchers of the given supplier.
 */
public class FetcherFactory implements ModelLoader {
    public final ModelLoaderSupplier fetchers;

    public FetcherFactory(ModelLoaderSupplier fetchers) {
        this.fetchers = fetchers;
    }
}
