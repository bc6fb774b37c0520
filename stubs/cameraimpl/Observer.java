// Stands in for CameraX's observer of an observable's values.
package cameraimpl;

public interface Observer {
    void onNewData(Object value);
}
