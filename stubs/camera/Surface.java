// Stands in for CameraX's use-case config and its capture-type option.
package camera;

public interface Surface {
    Option CAPTURE_TYPE = new Option("camerax.core.useCase.captureType");
}
