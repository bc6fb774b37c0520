// Stands in for Tink's subtle Bytes.concat (renamed m4.o4): prefix then body; a null prefix adds nothing.
package m4;

import com.google.crypto.tink.subtle.Bytes;

import java.security.GeneralSecurityException;

public final class o4_2 {
    private o4_2() {
    }

    public static byte[] a(byte[] prefix, byte[] body) throws GeneralSecurityException {
        return prefix == null ? body : Bytes.concat(prefix, body);
    }
}
