// Stands in for Tink's AEAD wrapper: encrypts with the primary key, decrypts with the keys whose
// output prefix the ciphertext starts with, then with the RAW keys.
package tinkcore;

import com.google.crypto.tink.Aead;
import com.xiaomi.push.service.G_2;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class AeadWrapper implements PrimitiveWrapper {
    @Override
    public Class<?> getInputPrimitiveClass() {
        return Aead.class;
    }

    @Override
    public Object wrap(G_2 set) {
        // Nothing is reported to a monitoring client here, unlike Tink's wrapper, which logs each
        // encryption, each decryption and each failed decryption.
        return new Aead() {
            @Override
            public byte[] encrypt(byte[] plaintext, byte[] associatedData) throws GeneralSecurityException {
                PrimitiveEntry primary = set.primary;
                if (primary == null) {
                    throw new GeneralSecurityException("keyset without primary key");
                }
                if (primary.fullPrimitive != null) {
                    return ((Aead) primary.fullPrimitive).encrypt(plaintext, associatedData);
                }
                byte[] body = ((Aead) primary.legacyPrimitive).encrypt(plaintext, associatedData);
                byte[] out = Arrays.copyOf(primary.prefix, primary.prefix.length + body.length);
                System.arraycopy(body, 0, out, primary.prefix.length, body.length);
                return out;
            }

            @Override
            public byte[] decrypt(byte[] ciphertext, byte[] associatedData) throws GeneralSecurityException {
                String[] prefixes = {ciphertext.length > 5 ? PrimitiveSetBuilder.prefixKey(Arrays.copyOf(ciphertext, 5)) : null, ""};
                for (String prefix : prefixes) {
                    List<PrimitiveEntry> entries = prefix == null ? null : set.primitives.get(prefix);
                    for (PrimitiveEntry e : entries == null ? Collections.<PrimitiveEntry>emptyList() : entries) {
                        try {
                            return e.fullPrimitive != null ? ((Aead) e.fullPrimitive).decrypt(ciphertext, associatedData)
                                    : ((Aead) e.legacyPrimitive).decrypt(Arrays.copyOfRange(ciphertext, e.prefix.length, ciphertext.length), associatedData);
                        } catch (GeneralSecurityException ignored) {
                            // 试下一个密钥
                        }
                    }
                }
                throw new GeneralSecurityException("decryption failed");
            }
        };
    }
}
