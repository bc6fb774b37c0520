package app.session;

import app.loader.ModelLoader;
import app.obvilix.TypedDelegate;

/**
 * Loads URL models, sharing the given model cache.
 */
public class SessionLoader implements ModelLoader {
    public final TypedDelegate modelCache;

    public SessionLoader(TypedDelegate modelCache) {
        this.modelCache = modelCache;
    }
}
