package crypto.aessiv;

/**
 * Output prefix of an AES-SIV key: none, Tink's 0x01 + key id, or the legacy 0x00 + key id.
 */
public enum AesSivVariant {
    RAW,
    TINK,
    CRUNCHY
}
