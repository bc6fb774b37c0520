// Stands in for CameraX's camera (a plain stand-in: no device behind it).
package cameraimpl;

public class CameraInternal {
}
