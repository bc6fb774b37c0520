/*
 * Encrypts and decrypts through the entries of a primitive set, each entry holding an F4.c_2 that
 * does the cipher work. The constructor picks the monitor objects. Decryption tries entries in two
 * passes, and encryption uses only the primary entry and adds its output prefix. Each method reads
 * its monitor once at the start.
 */
package crypto.aessiv;

import F4.l_2;

import M4.n_2;

import X3.h_2;

import com.google.crypto.tink.CryptoFormat;
import com.xiaomi.push.service.G_2;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import m4.o4_2;

/**
 * Wraps a primitive set: encryption uses the primary entry, and decryption tries prefix-matched
 * entries before entries under CryptoFormat.RAW_PREFIX.
 */
public final class AesSivCipher implements F4.c_2 {
    public final h_2 decryptMonitor;
    public final h_2 encryptMonitor;
    public final G_2 primitiveSet;

    public AesSivCipher(G_2 primitiveSet) {
        this.primitiveSet = primitiveSet;
        // Annotations come from the set's d field. Only when they are non-empty is a monitoring
        // client looked up, with M4.e_2.c as the fallback when none is returned. Both branches
        // store the same n_2.a object in both monitor fields.
        boolean hasAnnotations = !((P4.a_2) primitiveSet.d).a.isEmpty();
        h_2 monitor = n_2.a;
        if (hasAnnotations) {
            M4.d_2 monitoringClient = M4.e_2.b.a.get();
            if (monitoringClient == null) {
                monitoringClient = M4.e_2.c;
            }
            n_2.a(primitiveSet);
            monitoringClient.getClass();
            this.encryptMonitor = monitor;
            this.decryptMonitor = monitor;
            return;
        }
        this.encryptMonitor = monitor;
        this.decryptMonitor = monitor;
    }

    @Override // F4.c_2
    public final byte[] b(byte[] ciphertext, byte[] associatedData) throws GeneralSecurityException {
        h_2 monitor = this.decryptMonitor;
        G_2 primitiveSet = this.primitiveSet;
        // A prefix needs exactly 5 bytes plus at least one payload byte; a ciphertext of 5 bytes
        // or fewer goes straight to the CryptoFormat.RAW_PREFIX entries.
        if (ciphertext.length > CryptoFormat.NON_RAW_PREFIX_SIZE) {
            // Example: a 20-byte ciphertext splits into bytes 0 to 4 as the prefix and the
            // remaining 15 bytes as the payload given to each matching entry.
            byte[] prefix = Arrays.copyOf(ciphertext, CryptoFormat.NON_RAW_PREFIX_SIZE);
            byte[] payload = Arrays.copyOfRange(ciphertext, CryptoFormat.NON_RAW_PREFIX_SIZE, ciphertext.length);
            Iterator prefixedEntries = ((List) primitiveSet.E(prefix)).iterator();
            // Entries sharing the prefix are tried in list order and the first success is
            // returned. Each failure is logged and skipped, so a wrong key that shares the prefix
            // still lets later entries and then the raw pass run.
            while (prefixedEntries.hasNext()) {
                try {
                    byte[] plaintext = ((F4.c_2) ((l_2) prefixedEntries.next()).b).b(payload, associatedData);
                    monitor.getClass();
                    return plaintext;
                } catch (GeneralSecurityException e) {
                    AesSivKeyManager.LOGGER.info("ciphertext prefix matches a key, but cannot decrypt: " + e);
                }
            }
        }
        // Raw entries get the whole ciphertext, prefix bytes included, and their failures are
        // silently dropped. The exception below is thrown only after both passes are used up.
        Iterator rawEntries = ((List) primitiveSet.E(CryptoFormat.RAW_PREFIX)).iterator();
        while (rawEntries.hasNext()) {
            try {
                byte[] plaintext = ((F4.c_2) ((l_2) rawEntries.next()).b).b(ciphertext, associatedData);
                monitor.getClass();
                return plaintext;
            } catch (GeneralSecurityException ignored) {
            }
        }
        monitor.getClass();
        throw new GeneralSecurityException("decryption failed");
    }

    @Override // F4.c_2
    public final byte[] a(byte[] plaintext, byte[] associatedData) throws GeneralSecurityException {
        h_2 monitor = this.encryptMonitor;
        G_2 primitiveSet = this.primitiveSet;
        try {
            // The primary's output prefix is copied, and a null prefix stays null. It is then
            // passed to o4_2.a together with the inner ciphertext. A GeneralSecurityException from
            // the primary is rethrown unchanged.
            byte[] outputPrefix = ((l_2) primitiveSet.c).c;
            byte[] ciphertext = o4_2.a(outputPrefix == null ? null : Arrays.copyOf(outputPrefix, outputPrefix.length), ((F4.c_2) ((l_2) primitiveSet.c).b).a(plaintext, associatedData));
            monitor.getClass();
            return ciphertext;
        } catch (GeneralSecurityException e) {
            monitor.getClass();
            throw e;
        }
    }
}
