// Stands in for Tink's Registry (renamed F4.o): h registers a primitive wrapper in the wrapper
// registry the keyset path reads, f hands a key manager on to Tink's key manager registry (not a
// FIPS algorithm, as Tink's own AES-SIV manager).
package F4;

import com.google.crypto.tink.config.internal.TinkFipsUtil;
import com.google.crypto.tink.internal.KeyManagerRegistry;

import java.security.GeneralSecurityException;

import serialization.PrimitiveRegistry;

public final class o_2 {
    private o_2() {
    }

    public static synchronized void h(n_2 wrapper) throws GeneralSecurityException {
        PrimitiveRegistry.globalInstance.registry.get().wrappers.put(wrapper.a(), wrapper);
    }

    public static void f(G4.i keyManager, boolean newKeyAllowed) throws GeneralSecurityException {
        KeyManagerRegistry.globalInstance().registerKeyManagerWithFipsCompatibility(keyManager,
                TinkFipsUtil.AlgorithmFipsCompatibility.ALGORITHM_NOT_FIPS, newKeyAllowed);
    }
}
