// Stands in for Tink's primitive registry: the wrapper registry and each wrapper's input class.
package serialization;

import java.security.GeneralSecurityException;
import java.util.concurrent.atomic.AtomicReference;

import tinkcore.PrimitiveWrapper;

public final class PrimitiveRegistry {
    public static final PrimitiveRegistry globalInstance = new PrimitiveRegistry();
    public final AtomicReference<WrapperRegistry> registry = new AtomicReference<>(new WrapperRegistry());

    public Class<?> getInputPrimitive(Class<?> primitiveClass) throws GeneralSecurityException {
        PrimitiveWrapper wrapper = registry.get().wrappers.get(primitiveClass);
        if (wrapper == null) {
            throw new GeneralSecurityException("No input primitive class for " + primitiveClass + " available");
        }
        return wrapper.getInputPrimitiveClass();
    }
}
