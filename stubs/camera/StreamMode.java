// Stands in for CameraX's capture type.
package camera;

public enum StreamMode {
    STREAM_SHARING
}
