package app.loader;

/**
 * How a resource loader resolves its resources; DEFAULT uses their URIs as they are.
 */
public final class LoaderOptions {
    public static final LoaderOptions DEFAULT = new LoaderOptions();

    private LoaderOptions() {
    }
}
