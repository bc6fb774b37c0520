// Stands in for Tink's KeyTypeManager (renamed G4.i; kind 8: AES-SIV keys): a Tink KeyManager
// giving the first factory's primitive for a serialized AesSivKey and new keys for a key format.
package G4;

import com.google.crypto.tink.KeyManager;
import com.google.crypto.tink.proto.AesSivKey;
import com.google.crypto.tink.proto.AesSivKeyFormat;
import com.google.crypto.tink.proto.KeyData;
import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.crypto.tink.subtle.Random;

import java.security.GeneralSecurityException;

public final class i implements KeyManager<Object> {
    public final Class keyClass;
    public final g_2[] factories;
    public final int kind;

    public i(Class keyClass, g_2[] factories, int kind) {
        this.keyClass = keyClass;
        this.factories = factories;
        this.kind = kind;
    }

    @Override
    public Object getPrimitive(ByteString serializedKey) throws GeneralSecurityException {
        try {
            AesSivKey key = AesSivKey.parseFrom(serializedKey, ExtensionRegistryLite.getEmptyRegistry());
            // Only the first factory is used and the key's version and size are not checked here,
            // unlike Tink's key managers, which validate the key before building the primitive.
            return factories[0].b(key.getKeyValue().toByteArray());
        } catch (InvalidProtocolBufferException e) {
            throw new GeneralSecurityException("invalid AesSiv key", e);
        }
    }

    @Override
    public String getKeyType() {
        return "type.googleapis.com/google.crypto.tink.AesSivKey";
    }

    @Override
    public Class<Object> getPrimitiveClass() {
        return factories[0].a;
    }

    @Override
    public KeyData newKeyData(ByteString serializedKeyFormat) throws GeneralSecurityException {
        try {
            int size = AesSivKeyFormat.parseFrom(serializedKeyFormat, ExtensionRegistryLite.getEmptyRegistry()).getKeySize();
            AesSivKey key = AesSivKey.newBuilder().setKeyValue(ByteString.copyFrom(Random.randBytes(size))).build();
            return KeyData.newBuilder().setTypeUrl(getKeyType()).setValue(key.toByteString())
                    .setKeyMaterialType(KeyData.KeyMaterialType.SYMMETRIC).build();
        } catch (InvalidProtocolBufferException e) {
            throw new GeneralSecurityException("invalid AesSiv key format", e);
        }
    }
}
