package crypto.aessiv;

/**
 * An AES-SIV key: its parameters, key bytes and, for prefixed variants, the key id.
 */
public final class AesSivKey {
    public final AesSivParameters parameters;
    public final byte[] keyBytes;
    public final Integer idRequirement;

    public AesSivKey(AesSivParameters parameters, byte[] keyBytes, Integer idRequirement) {
        this.parameters = parameters;
        this.keyBytes = keyBytes;
        this.idRequirement = idRequirement;
    }
}
