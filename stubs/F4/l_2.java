// Stands in for Tink's primitive-set entry (renamed F4.l): the raw primitive b, the output
// prefix c and the key id f of one tinkcore.PrimitiveEntry.
package F4;

import tinkcore.PrimitiveEntry;

public final class l_2 {
    public final Object b;
    public final byte[] c;
    public final int f;

    public l_2(PrimitiveEntry entry) {
        this.b = entry.legacyPrimitive;
        this.c = entry.prefix;
        this.f = entry.key.getKeyId();
    }
}
