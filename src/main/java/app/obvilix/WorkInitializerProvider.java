package app.obvilix;

import scheduling.WorkInitializer;

/** Provides the transport runtime's work initializer. */
public final class WorkInitializerProvider {
    public Object get() {
        return new WorkInitializer();
    }
}
