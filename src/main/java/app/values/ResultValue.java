package app.values;

/**
 * The value a configured encoder session succeeds with.
 */
public interface ResultValue {
}
