/*
 * Registers the AES-SIV key manager, and outside FIPS-only mode also the wrapper and the template
 * serializers. The static block runs register() once when the class loads. Any
 * GeneralSecurityException there becomes an ExceptionInInitializerError, so the class fails to
 * load.
 */
package crypto.aessiv;

import F4.o_2;

import G4.i;

import R4.F_2;

import com.google.crypto.tink.config.internal.TinkFipsUtil;

import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.HashMap;

public abstract class AesSivRegistrar {

    static {
        G4.g_2[] factories = {new G4.g_2(F4.c_2.class, 9)};
        HashMap factoriesByPrimitive = new HashMap();
        for (G4.g_2 factory : factories) {
            Class primitiveClass = factory.a;
            // A second factory for the same primitive class is rejected. The array built here
            // holds only one factory, so this check cannot fire as written.
            if (factoriesByPrimitive.containsKey(primitiveClass)) {
                throw new IllegalArgumentException("KeyTypeManager constructed with duplicate factories for primitive " + primitiveClass.getCanonicalName());
            }
            factoriesByPrimitive.put(primitiveClass, factory);
        }
        if (factories.length > 0) {
            Class firstPrimitiveClass = factories[0].a;
        }
        Collections.unmodifiableMap(factoriesByPrimitive);
        try {
            register();
        } catch (GeneralSecurityException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public static void register() throws GeneralSecurityException {
        // The key manager is registered before the FIPS check, so it is present in both modes.
        o_2.h(AesSivKeyManager.INSTANCE);
        // When TinkFipsUtil.useOnlyFips() returns true, only the key manager is registered; the
        // wrapper and the four template entries below are skipped.
        if (TinkFipsUtil.useOnlyFips()) {
            return;
        }
        G4.g_2[] factories = {new G4.g_2(F4.c_2.class, 9)};
        // The wrapper registration and the four registry calls run only when not FIPS-only. The
        // calls pass the serializer objects held by AesSivTemplates.
        o_2.f(new i(F_2.class, factories, 8), true);
        M4.g_2 registry = M4.g_2.b;
        registry.e(AesSivTemplates.parametersSerializer);
        registry.d(AesSivTemplates.parametersParser);
        registry.c(AesSivTemplates.keySerializer);
        registry.b(AesSivTemplates.keyParser);
    }
}
