// Stands in for Tink's AES key parameters: key size, tag size and variant.
package params;

public final class KeyParameters {
    public final int keySizeBytes;
    public final int tagSizeBytes;
    public final Variant variant;

    public KeyParameters(int keySizeBytes, int tagSizeBytes, Variant variant) {
        this.keySizeBytes = keySizeBytes;
        this.tagSizeBytes = tagSizeBytes;
        this.variant = variant;
    }
}
