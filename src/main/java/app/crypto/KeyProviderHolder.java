package app.crypto;

import java.security.GeneralSecurityException;

/**
 * Gets a security engine of the given algorithm from the preferred providers.
 */
public interface KeyProviderHolder {
    Object getSecurityProvider(String name) throws GeneralSecurityException;
}
