package app.loader;

/**
 * Builds the model loader of its kind.
 */
public interface ModelLoaderFactory {
    ModelLoader createLoader(LoaderContext loaderContext);
}
