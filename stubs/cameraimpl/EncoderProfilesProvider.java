// Stands in for CameraX's encoder-profiles provider.
package cameraimpl;

public interface EncoderProfilesProvider {
    boolean hasProfile(int quality);

    EncoderProfiles getAll(int quality);
}
