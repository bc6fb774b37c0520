// Stands in for a supplier: hands on to Guava's Supplier.
package supply;

public interface Supplier extends com.google.common.base.Supplier<Object> {
}
