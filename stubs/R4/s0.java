// Stands in for Tink's RegistryConfig proto (renamed R4.s0), hands on to its field number.
package R4;

public final class s0 {
    public static final int CONFIG_NAME_FIELD_NUMBER = com.google.crypto.tink.proto.RegistryConfig.CONFIG_NAME_FIELD_NUMBER;

    private s0() {
    }
}
