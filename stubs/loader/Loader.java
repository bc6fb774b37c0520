// Stands in for the image loader's model loader.
package loader;

public abstract class Loader {
}
