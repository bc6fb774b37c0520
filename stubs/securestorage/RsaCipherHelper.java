// Stands in for flutter_secure_storage's RSA key cipher: an RSA pair under its alias in the
// AndroidKeyStore wraps and unwraps the storage AES key.
package securestorage;

import android.content.Context;

import java.security.Key;
import java.security.KeyStore;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;

public class RsaCipherHelper {
    public final Object keyAlias;

    public RsaCipherHelper(Context context) throws Exception {
        keyAlias = context.getPackageName() + ".FlutterSecureStoragePluginKey";
        AndroidKeyStoreStandIn.ensureKeyPair((String) keyAlias);
    }

    public Key unwrap(byte[] wrappedKey) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        Key privateKey = keyStore.getKey((String) keyAlias, null);
        if (privateKey == null) {
            throw new Exception("No key found under alias: " + keyAlias);
        }
        Cipher cipher = getCipher();
        cipher.init(Cipher.UNWRAP_MODE, privateKey, getAlgorithmSpec());
        return cipher.unwrap(wrappedKey, "AES", Cipher.SECRET_KEY);
    }

    public Cipher getCipher() throws Exception {
        return Cipher.getInstance("RSA/ECB/PKCS1Padding");
    }

    public AlgorithmParameterSpec getAlgorithmSpec() {
        return null;
    }
}
