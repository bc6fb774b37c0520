// Stands in for the image loader's multi-model loader factory handed to a loader factory.
package loader;

public class Request {
}
