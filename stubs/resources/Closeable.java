// Stands in for a closeable resource (java.io.Closeable).
package resources;

public interface Closeable extends java.io.Closeable {
}
