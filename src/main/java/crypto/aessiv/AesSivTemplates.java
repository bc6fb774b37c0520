/*
 * Builds, once at class load, the serializer and parser objects used by AesSivRegistrar. It also
 * builds a read-only map from OutputPrefixType to AesSivVariant. The parameters parser and the key
 * parser share one type URL object.
 */
package crypto.aessiv;

import M4.h_2;
import M4.i;
import M4.r_2;

import com.google.crypto.tink.proto.OutputPrefixType;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public abstract class AesSivTemplates {
    public static final M4.i parametersSerializer;
    public static final h_2 parametersParser;
    public static final M4.b_2 keySerializer;
    public static final M4.a_2 keyParser;
    public static final Map variantByOutputPrefix;

    static {
        T4.a_2 typeUrl = r_2.b("type.googleapis.com/google.crypto.tink.AesSivKey");
        parametersSerializer = new i(AesSivParameters.class);
        parametersParser = new h_2(typeUrl);
        keySerializer = new M4.b_2(AesSivKey.class);
        A1.c_2 parseFunction = new A1.c_2(16);
        keyParser = new M4.a_2(typeUrl, parseFunction);
        // The forward map pairs each of the three variants with the prefix type of the same name.
        HashMap prefixByVariant = new HashMap();
        AesSivVariant rawVariant = AesSivVariant.RAW;
        OutputPrefixType rawPrefix = OutputPrefixType.RAW;
        prefixByVariant.put(rawVariant, rawPrefix);
        AesSivVariant tinkVariant = AesSivVariant.TINK;
        OutputPrefixType tinkPrefix = OutputPrefixType.TINK;
        prefixByVariant.put(tinkVariant, tinkPrefix);
        AesSivVariant crunchyVariant = AesSivVariant.CRUNCHY;
        OutputPrefixType crunchyPrefix = OutputPrefixType.CRUNCHY;
        prefixByVariant.put(crunchyVariant, crunchyPrefix);
        Collections.unmodifiableMap(prefixByVariant);
        // The reverse map has four keys for three variants: both LEGACY and CRUNCHY resolve to
        // AesSivVariant.CRUNCHY. It is therefore not a plain inverse of the forward map, and going
        // back from a variant to LEGACY is not possible.
        EnumMap variantByPrefix = new EnumMap(OutputPrefixType.class);
        variantByPrefix.put(rawPrefix, rawVariant);
        variantByPrefix.put(tinkPrefix, tinkVariant);
        variantByPrefix.put(crunchyPrefix, crunchyVariant);
        variantByPrefix.put(OutputPrefixType.LEGACY, crunchyVariant);
        variantByOutputPrefix = Collections.unmodifiableMap(variantByPrefix);
    }
}
