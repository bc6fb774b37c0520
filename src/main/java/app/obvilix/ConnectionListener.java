package app.obvilix;

/**
 * Registered with the push service's connection.
 */
public interface ConnectionListener {
}
