// Stands in for Tink's PrimitiveFactory (renamed G4.g): a is the primitive class; kind 9 makes an
// F4.c_2 from an AES-SIV key with Tink's AesSiv.
package G4;

import com.google.crypto.tink.subtle.AesSiv;

import java.security.GeneralSecurityException;

public final class g_2 {
    public final Class a;
    public final int kind;

    public g_2(Class a, int kind) {
        this.a = a;
        this.kind = kind;
    }

    public Object b(byte[] keyValue) throws GeneralSecurityException {
        AesSiv siv = new AesSiv(keyValue);
        return new F4.c_2() {
            @Override
            public byte[] a(byte[] plaintext, byte[] associatedData) throws GeneralSecurityException {
                return siv.encryptDeterministically(plaintext, associatedData);
            }

            @Override
            public byte[] b(byte[] ciphertext, byte[] associatedData) throws GeneralSecurityException {
                return siv.decryptDeterministically(ciphertext, associatedData);
            }
        };
    }
}
