// Stands in for CameraX's target config options: the use case's class and name.
package target;

import camera.Option;

public final class Defaults {
    public static final Option TARGET_CLASS = new Option("camerax.core.target.class");
    public static final Option TARGET_NAME = new Option("camerax.core.target.name");

    private Defaults() {
    }
}
