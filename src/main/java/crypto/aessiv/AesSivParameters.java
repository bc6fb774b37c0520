/*
 * An immutable value pairing a key size in bytes with an AesSivVariant. equals compares both
 * fields, with the variant compared by reference. hashCode hashes the class together with the same
 * two fields, so equal objects always hash alike.
 */
package crypto.aessiv;

import F4.b_2;

import v.y_2;

import java.util.Objects;

public final class AesSivParameters extends b_2 {
    public final int keySizeBytes;
    public final AesSivVariant variant;

    public AesSivParameters(int keySizeBytes, AesSivVariant variant) {
        this.keySizeBytes = keySizeBytes;
        this.variant = variant;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof AesSivParameters)) {
            return false;
        }
        AesSivParameters aesSivParameters = (AesSivParameters) obj;
        return aesSivParameters.keySizeBytes == this.keySizeBytes && aesSivParameters.variant == this.variant;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(AesSivParameters.class, Integer.valueOf(this.keySizeBytes), this.variant);
    }

    @Override
    public final String toString() {
        return y_2.g(new StringBuilder("AesSiv Parameters (variant: ").append(this.variant).append(", "), this.keySizeBytes, "-byte key)");
    }
}
