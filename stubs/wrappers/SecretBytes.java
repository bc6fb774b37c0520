// Stands in for Tink's secret key bytes.
package wrappers;

import bytesutil.Bytes;

public final class SecretBytes {
    public final Bytes bytes;

    public SecretBytes(byte[] secret) {
        this.bytes = Bytes.copyFrom(secret);
    }
}
