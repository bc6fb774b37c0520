// Stands in for Tink's OutputPrefixType proto enum (renamed R4.r0), same names.
package R4;

public enum r0 {
    UNKNOWN_PREFIX, TINK, LEGACY, RAW, CRUNCHY
}
