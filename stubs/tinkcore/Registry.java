// Stands in for Tink's registry: hands on to Tink's key managers (legacy primitives) and its
// primitive registry (full primitives).
package tinkcore;

import com.google.crypto.tink.Key;
import com.google.crypto.tink.internal.MutablePrimitiveRegistry;
import com.google.crypto.tink.shaded.protobuf.ByteString;

import java.security.GeneralSecurityException;

public final class Registry {
    private Registry() {
    }

    public static Object getPrimitive(String typeUrl, ByteString value, Class<?> primitiveClass) throws GeneralSecurityException {
        return com.google.crypto.tink.Registry.getPrimitive(typeUrl, value, primitiveClass);
    }

    public static Object getFullPrimitive(Key key, Class<?> primitiveClass) throws GeneralSecurityException {
        return MutablePrimitiveRegistry.globalInstance().getPrimitive(key, primitiveClass);
    }
}
