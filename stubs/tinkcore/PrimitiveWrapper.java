// Stands in for Tink's primitive wrapper: turns a primitive set into one primitive.
package tinkcore;

import com.xiaomi.push.service.G_2;

import java.security.GeneralSecurityException;

public interface PrimitiveWrapper {
    Class<?> getInputPrimitiveClass();

    Object wrap(G_2 primitiveSet) throws GeneralSecurityException;
}
