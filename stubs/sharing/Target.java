// Stands in for CameraX's stream-sharing use case (only its class is named).
package sharing;

public class Target {
}
