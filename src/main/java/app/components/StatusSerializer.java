package app.components;

/**
 * Creates the component it stands for in the given context.
 */
public interface StatusSerializer {
    Object create(SerializerContext serializerContext);
}
