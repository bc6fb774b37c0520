package app.components;

/**
 * What a serializer is created in.
 */
public interface SerializerContext {
}
