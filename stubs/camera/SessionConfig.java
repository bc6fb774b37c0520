// Stands in for CameraX's use-case config builder: the mutable options and the config built from them.
package camera;

public interface SessionConfig {
    Builder getConfig();

    Surface buildConfig();
}
