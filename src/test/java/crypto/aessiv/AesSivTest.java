/*
 * Tests the AES-SIV support installed by AesSivRegistrar.register against Tink's own AesSiv. The
 * cipher helper builds a primitive set from Tink key protos. It takes each primitive from the
 * registry and wraps the set with the wrapper registered for F4.c_2. The first test checks
 * prefixed output, decryption by prefix and by raw key, and the error on tampered data. The second
 * checks that parameters survive a template round trip, and checks their equality, hash and text.
 */
package crypto.aessiv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import com.google.crypto.tink.internal.MonitoringAnnotations;
import com.google.crypto.tink.proto.KeyData;
import com.google.crypto.tink.proto.KeyStatusType;
import com.google.crypto.tink.proto.KeyTemplate;
import com.google.crypto.tink.proto.Keyset;
import com.google.crypto.tink.proto.OutputPrefixType;
import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.subtle.AesSiv;
import com.google.crypto.tink.subtle.Bytes;
import com.google.crypto.tink.subtle.Random;
import com.xiaomi.push.service.G_2;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import org.junit.Test;

import serialization.PrimitiveRegistry;
import tinkcore.PrimitiveSetBuilder;
import tinkcore.Registry;

public class AesSivTest {
    private static final String URL = "type.googleapis.com/google.crypto.tink.AesSivKey";
    private static final byte[] PLAIN = "账单 42.50".getBytes(StandardCharsets.UTF_8);
    /**
     * Associated data, passed the same way to every encryption and decryption.
     */
    private static final byte[] AD = {9, 8};

    private static Keyset.Key key(int id, OutputPrefixType type, byte[] keyValue) {
        com.google.crypto.tink.proto.AesSivKey proto = com.google.crypto.tink.proto.AesSivKey.newBuilder()
                .setKeyValue(ByteString.copyFrom(keyValue)).build();
        // Every key is ENABLED and symmetric, with its proto serialized under the AES-SIV type
        // URL.
        return Keyset.Key.newBuilder().setKeyId(id).setOutputPrefixType(type).setStatus(KeyStatusType.ENABLED)
                .setKeyData(KeyData.newBuilder().setTypeUrl(URL).setValue(proto.toByteString())
                        .setKeyMaterialType(KeyData.KeyMaterialType.SYMMETRIC)).build();
    }

    // The keyset path: primitives from Tink's registry, wrapped by the wrapper registered for F4.c_2.
    private static F4.c_2 cipher(Keyset.Key primary, Keyset.Key... others) throws GeneralSecurityException {
        PrimitiveSetBuilder builder = new PrimitiveSetBuilder(F4.c_2.class);
        // The other keys go in first as non-primary entries, and the primary goes last with the
        // flag set to true.
        for (Keyset.Key k : others) {
            builder.addEntry(null, Registry.getPrimitive(URL, k.getKeyData().getValue(), F4.c_2.class), k, false);
        }
        builder.addEntry(null, Registry.getPrimitive(URL, primary.getKeyData().getValue(), F4.c_2.class), primary, true);
        // The builder's entries and its primary go into G_2 with empty monitoring annotations; the
        // wrapper looked up in the global registry for F4.c_2 then turns them into one object.
        G_2 set = new G_2(builder.primitives, builder.primary, MonitoringAnnotations.EMPTY, F4.c_2.class);
        return (F4.c_2) PrimitiveRegistry.globalInstance.registry.get().wrappers.get(F4.c_2.class).wrap(set);
    }

    @Test
    public void registeredCipherEncryptsWithPrimaryAndDecryptsByPrefixThenRaw() throws Exception {
        AesSivRegistrar.register();
        // Each key is 64 bytes long.
        byte[] tinkKey = Random.randBytes(64);
        byte[] otherKey = Random.randBytes(64);
        byte[] rawKey = Random.randBytes(64);
        // Another key with the primary's prefix is tried first; its failure must not stop the search.
        F4.c_2 cipher = cipher(key(0x01020304, OutputPrefixType.TINK, tinkKey),
                key(0x01020304, OutputPrefixType.TINK, otherKey), key(7, OutputPrefixType.RAW, rawKey));

        byte[] ciphertext = cipher.a(PLAIN, AD);
        // The expected bytes are Tink's five-byte prefix, version 1 followed by the id 1, 2, 3, 4
        // big-endian, then AesSiv's deterministic output under the primary key.
        assertArrayEquals(Bytes.concat(new byte[] {1, 1, 2, 3, 4}, new AesSiv(tinkKey).encryptDeterministically(PLAIN, AD)), ciphertext);
        assertArrayEquals(PLAIN, cipher.b(ciphertext, AD));
        // A ciphertext with no prefix must still decrypt, through the RAW key.
        assertArrayEquals(PLAIN, cipher.b(new AesSiv(rawKey).encryptDeterministically(PLAIN, AD), AD));

        // Flipping the last bit makes every candidate key reject the data.
        ciphertext[ciphertext.length - 1] ^= 1;
        // The lambda below needs an effectively final variable.
        byte[] tampered = ciphertext;
        assertEquals("decryption failed", assertThrows(GeneralSecurityException.class, () -> cipher.b(tampered, AD)).getMessage());
    }

    @Test
    public void templatesCarryParametersBothWays() throws Exception {
        AesSivRegistrar.register();
        AesSivParameters crunchy = new AesSivParameters(64, AesSivVariant.CRUNCHY);
        // A 64-byte CRUNCHY parameter set is turned into a template and parsed back.
        KeyTemplate template = M4.g_2.b.serializeParameters(crunchy);
        assertEquals(OutputPrefixType.CRUNCHY, template.getOutputPrefixType());
        assertEquals(crunchy, M4.g_2.b.parseParameters(template));
        // LEGACY keys read back as CRUNCHY.
        assertEquals(crunchy, M4.g_2.b.parseParameters(template.toBuilder().setOutputPrefixType(OutputPrefixType.LEGACY).build()));
        // Parameters compare equal only when both the variant and the key size match.
        assertNotEquals(crunchy, new AesSivParameters(64, AesSivVariant.RAW));
        assertNotEquals(crunchy, new AesSivParameters(32, AesSivVariant.CRUNCHY));
        assertEquals(crunchy.hashCode(), new AesSivParameters(64, AesSivVariant.CRUNCHY).hashCode());
        assertEquals("AesSiv Parameters (variant: CRUNCHY, 64-byte key)", crunchy.toString());
    }
}
