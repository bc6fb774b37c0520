package app.loader;

/**
 * Marks a factory that the loader registry may tear down.
 */
public interface ModelLoaderMarker {
}
