// Stands in for CameraX's quirk of devices that stretch 4:3 video resolutions.
package androidx.camera.video.internal.compat.quirk;

public final class StretchedVideoResolutionQuirk {
}
