// Stands in for the injector's factory: the value it builds, and a default.
package factories;

public interface Factory {
    Object get();

    Object getDefault();
}
