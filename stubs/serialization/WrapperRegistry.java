// Stands in for Tink's wrapper registry: the wrapper for each primitive class (AEAD).
package serialization;

import com.google.crypto.tink.Aead;

import java.util.HashMap;

import tinkcore.AeadWrapper;
import tinkcore.PrimitiveWrapper;

public final class WrapperRegistry {
    public final HashMap<Class<?>, PrimitiveWrapper> wrappers = new HashMap<>();

    public WrapperRegistry() {
        wrappers.put(Aead.class, new AeadWrapper());
    }
}
