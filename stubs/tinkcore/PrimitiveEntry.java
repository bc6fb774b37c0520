// Stands in for Tink's primitive-set entry: the full and legacy primitives of one enabled key with
// its output prefix.
package tinkcore;

import com.google.crypto.tink.proto.Keyset;

public final class PrimitiveEntry {
    public final Object fullPrimitive;
    public final Object legacyPrimitive;
    public final byte[] prefix;
    public final Keyset.Key key;

    public PrimitiveEntry(Object fullPrimitive, Object legacyPrimitive, byte[] prefix, Keyset.Key key) {
        this.fullPrimitive = fullPrimitive;
        this.legacyPrimitive = legacyPrimitive;
        this.prefix = prefix;
        this.key = key;
    }
}
