// Stands in for the device's AndroidKeyStore provider (absent under Robolectric): RSA key pairs by
// alias, each with a certificate carrying its public key.
package securestorage;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AndroidKeyStoreStandIn extends KeyStoreSpi {
    /**
     * Pairs live only in this process's memory and are shared by every instance, unlike
     * AndroidKeyStore, which keeps keys on the device.
     */
    private static final Map<String, KeyPair> PAIRS = new ConcurrentHashMap<>();

    /** Registers the provider if the platform has none and makes an RSA pair under alias if missing. */
    public static synchronized void ensureKeyPair(String alias) throws Exception {
        if (Security.getProvider("AndroidKeyStore") == null) {
            Provider provider = new Provider("AndroidKeyStore", "1.0", "AndroidKeyStore stand-in") {
                {
                    putService(new Service(this, "KeyStore", "AndroidKeyStore", AndroidKeyStoreStandIn.class.getName(), null, null) {
                        @Override
                        public Object newInstance(Object parameter) {
                            return new AndroidKeyStoreStandIn();
                        }
                    });
                }
            };
            Security.addProvider(provider);
        }
        if (!PAIRS.containsKey(alias)) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            PAIRS.put(alias, generator.generateKeyPair());
        }
    }

    @Override
    public Key engineGetKey(String alias, char[] password) {
        KeyPair pair = PAIRS.get(alias);
        return pair == null ? null : pair.getPrivate();
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        KeyPair pair = PAIRS.get(alias);
        return pair == null ? null : new Certificate("X.509") {
            @Override
            public byte[] getEncoded() {
                // Gives the public key's encoding, not a DER X.509 certificate as AndroidKeyStore
                // does.
                return pair.getPublic().getEncoded();
            }

            // Accepts any key without checking a signature.
            @Override
            public void verify(PublicKey key) {
            }

            @Override
            public void verify(PublicKey key, String sigProvider) {
            }

            @Override
            public String toString() {
                return "Certificate(" + alias + ")";
            }

            @Override
            public PublicKey getPublicKey() {
                return pair.getPublic();
            }
        };
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        Certificate certificate = engineGetCertificate(alias);
        return certificate == null ? null : new Certificate[]{certificate};
    }

    @Override
    public Date engineGetCreationDate(String alias) {
        // Always null, where AndroidKeyStore gives the entry's creation date.
        return null;
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
        // Key import is refused, while AndroidKeyStore accepts a private key with its certificate
        // chain.
        throw new UnsupportedOperationException();
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void engineDeleteEntry(String alias) {
        PAIRS.remove(alias);
    }

    @Override
    public Enumeration<String> engineAliases() {
        return Collections.enumeration(PAIRS.keySet());
    }

    @Override
    public boolean engineContainsAlias(String alias) {
        return PAIRS.containsKey(alias);
    }

    @Override
    public int engineSize() {
        return PAIRS.size();
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        return PAIRS.containsKey(alias);
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        return false;
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        return null;
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) {
    }

    @Override
    public void engineLoad(InputStream stream, char[] password) {
    }
}
