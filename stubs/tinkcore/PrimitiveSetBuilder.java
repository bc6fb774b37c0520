// Stands in for Tink's primitive-set builder: entries grouped by output prefix (TINK: 0x01 + id,
// LEGACY/CRUNCHY: 0x00 + id, RAW: none) and the primary. As a runtime provider it supplies the
// scheduler.
package tinkcore;

import com.google.crypto.tink.internal.MonitoringAnnotations;
import com.google.crypto.tink.proto.Keyset;
import com.google.crypto.tink.proto.OutputPrefixType;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import schedulers.Scheduler;

public final class PrimitiveSetBuilder {
    public ConcurrentHashMap<String, List<PrimitiveEntry>> primitives = new ConcurrentHashMap<>();
    public MonitoringAnnotations annotations;
    public PrimitiveEntry primary;
    public final Class<?> primitiveClass;

    public PrimitiveSetBuilder(Class<?> primitiveClass) {
        this.primitiveClass = primitiveClass;
    }

    public static String prefixKey(byte[] prefix) {
        return new String(prefix, StandardCharsets.ISO_8859_1);
    }

    /**
     * Keys of any status are added here, unlike Tink, which throws for a key that is not ENABLED.
     */
    public void addEntry(Object fullPrimitive, Object legacyPrimitive, Keyset.Key key, boolean isPrimary) {
        OutputPrefixType type = key.getOutputPrefixType();
        // UNKNOWN_PREFIX also gets the 0x00 prefix here, where Tink throws for it.
        byte[] prefix = type == OutputPrefixType.RAW ? new byte[0] : ByteBuffer.allocate(5)
                .put((byte) (type == OutputPrefixType.TINK ? 1 : 0)).putInt(key.getKeyId()).array();
        PrimitiveEntry entry = new PrimitiveEntry(fullPrimitive, legacyPrimitive, prefix, key);
        primitives.computeIfAbsent(prefixKey(prefix), k -> new ArrayList<>()).add(entry);
        if (isPrimary) {
            primary = entry;
        }
    }

    public Object get() {
        return new Scheduler();
    }
}
