package app.loader;

/**
 * The registry a loader factory builds its loader in.
 */
public interface LoaderContext {
}
