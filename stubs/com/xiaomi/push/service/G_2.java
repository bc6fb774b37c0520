// Stands in for Tink's primitive set (renamed): entries by output prefix, the primary, the
// monitoring annotations and the primitive class.
package com.xiaomi.push.service;

import com.google.crypto.tink.internal.MonitoringAnnotations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import tinkcore.PrimitiveEntry;
import tinkcore.PrimitiveSetBuilder;

public final class G_2 {
    public final ConcurrentHashMap<String, List<PrimitiveEntry>> primitives;
    public final PrimitiveEntry primary;
    public final MonitoringAnnotations annotations;
    public final Class<?> primitiveClass;
    // As crypto.aessiv.AesSivCipher reads the set: c the primary F4.l_2, d the P4.a_2 annotations.
    public final Object c;
    public final Object d;

    @SuppressWarnings("unchecked")
    public G_2(ConcurrentHashMap<?, ?> primitives, PrimitiveEntry primary, MonitoringAnnotations annotations, Class<?> primitiveClass) {
        this.primitives = (ConcurrentHashMap<String, List<PrimitiveEntry>>) primitives;
        this.primary = primary;
        this.annotations = annotations;
        this.primitiveClass = primitiveClass;
        this.c = primary == null ? null : new F4.l_2(primary);
        this.d = new P4.a_2(annotations == null ? Collections.emptyMap() : annotations.toMap());
    }

    // The entries with this output prefix, as F4.l_2.
    public Object E(byte[] prefix) {
        List<F4.l_2> entries = new ArrayList<>();
        for (PrimitiveEntry entry : primitives.getOrDefault(PrimitiveSetBuilder.prefixKey(prefix), Collections.emptyList())) {
            entries.add(new F4.l_2(entry));
        }
        return entries;
    }
}
