package app.crypto;

import java.security.GeneralSecurityException;
import java.security.Provider;

/**
 * Gets a security engine (Cipher, Mac...) of the given algorithm from one provider.
 */
public interface ProviderKeyFactory {
    Object getInstance(String name, Provider provider) throws GeneralSecurityException;
}
