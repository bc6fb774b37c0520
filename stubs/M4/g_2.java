// Stands in for Tink's MutableSerializationRegistry (renamed M4.g): b is the global instance;
// b/c/d/e register a key parser, key serializer, parameters parser and parameters serializer
// (registering a different object for the same class or type URL fails).
package M4;

import com.google.crypto.tink.proto.KeyTemplate;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class g_2 {
    public static final g_2 b = new g_2();
    private final Map<Object, Object> entries = new HashMap<>();

    private synchronized void put(String kind, Object key, Object entry) throws GeneralSecurityException {
        Object old = entries.putIfAbsent(Arrays.asList(kind, key), entry);
        if (old != null && old != entry) {
            throw new GeneralSecurityException("Attempt to register non-equal " + kind + " for already existing object of type: " + key);
        }
    }

    private synchronized Object get(String kind, Object key) throws GeneralSecurityException {
        Object entry = entries.get(Arrays.asList(kind, key));
        if (entry == null) {
            throw new GeneralSecurityException("No " + kind + " for " + key + " available");
        }
        return entry;
    }

    public void b(a_2 keyParser) throws GeneralSecurityException {
        put("key parser", keyParser.a, keyParser);
    }

    public void c(b_2 keySerializer) throws GeneralSecurityException {
        put("key serializer", keySerializer.a, keySerializer);
    }

    public void d(h_2 parametersParser) throws GeneralSecurityException {
        put("parameters parser", parametersParser.a, parametersParser);
    }

    public void e(i parametersSerializer) throws GeneralSecurityException {
        put("parameters serializer", parametersSerializer.a, parametersSerializer);
    }

    public KeyTemplate serializeParameters(Object parameters) throws GeneralSecurityException {
        return ((i) get("parameters serializer", parameters.getClass())).a(parameters);
    }

    public Object parseParameters(KeyTemplate template) throws GeneralSecurityException {
        return ((h_2) get("parameters parser", r_2.b(template.getTypeUrl()))).a(template);
    }
}
