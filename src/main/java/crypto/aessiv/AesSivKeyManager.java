/*
 * A stateless singleton that turns a primitive set into an AesSivCipher, reporting F4.c_2 from
 * both a() and c(). Its LOGGER is also used by AesSivCipher for failed prefix decryptions.
 */
package crypto.aessiv;

import F4.n_2;

import com.xiaomi.push.service.G_2;

import java.util.logging.Logger;

public final class AesSivKeyManager implements n_2 {
    public static final Logger LOGGER = Logger.getLogger(AesSivKeyManager.class.getName());
    public static final AesSivKeyManager INSTANCE = new AesSivKeyManager();

    @Override // F4.n_2
    public final Class a() {
        return F4.c_2.class;
    }

    @Override // F4.n_2
    public final Class c() {
        return F4.c_2.class;
    }

    @Override // F4.n_2
    public final Object b(G_2 primitiveSet) {
        return new AesSivCipher(primitiveSet);
    }
}
