// Stands in for CameraX's quirk of devices whose JPEG buffer holds bytes before the real image.
package androidx.camera.core.internal.compat.quirk;

public class IncorrectJpegMetadataQuirk {
}
