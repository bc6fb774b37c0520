// Stands in for the injector's provider of one value.
package inject;

public interface Provider {
    Object get();
}
