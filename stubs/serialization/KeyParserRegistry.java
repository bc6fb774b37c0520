// Stands in for Tink's serialization registry: hands on to MutableSerializationRegistry.
package serialization;

import com.google.crypto.tink.InsecureSecretKeyAccess;
import com.google.crypto.tink.Key;
import com.google.crypto.tink.internal.MutableSerializationRegistry;
import com.google.crypto.tink.internal.ProtoKeySerialization;

import java.security.GeneralSecurityException;

public final class KeyParserRegistry {
    public static final KeyParserRegistry globalInstance = new KeyParserRegistry();

    public Key parseKey(ProtoKeySerialization serialization) throws GeneralSecurityException {
        return MutableSerializationRegistry.globalInstance().parseKey(serialization, InsecureSecretKeyAccess.get());
    }
}
