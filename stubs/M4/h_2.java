// Stands in for Tink's ParametersParser (renamed M4.h) for the type URL a: reads Tink's
// KeyTemplate proto back into crypto.aessiv.AesSivParameters.
package M4;

import com.google.crypto.tink.proto.AesSivKeyFormat;
import com.google.crypto.tink.proto.KeyTemplate;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;

import java.security.GeneralSecurityException;

import crypto.aessiv.AesSivParameters;
import crypto.aessiv.AesSivTemplates;
import crypto.aessiv.AesSivVariant;

public final class h_2 {
    public final T4.a_2 a;

    public h_2(T4.a_2 a) {
        this.a = a;
    }

    public Object a(KeyTemplate template) throws GeneralSecurityException {
        if (!a.equals(r_2.b(template.getTypeUrl()))) {
            throw new GeneralSecurityException("Wrong type URL in call to AesSivParameters.parseParameters: " + template.getTypeUrl());
        }
        AesSivVariant variant = (AesSivVariant) AesSivTemplates.variantByOutputPrefix.get(template.getOutputPrefixType());
        if (variant == null) {
            throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + template.getOutputPrefixType());
        }
        try {
            return new AesSivParameters(AesSivKeyFormat.parseFrom(template.getValue(), ExtensionRegistryLite.getEmptyRegistry()).getKeySize(), variant);
        } catch (InvalidProtocolBufferException e) {
            throw new GeneralSecurityException("Parsing AesSivParameters failed: ", e);
        }
    }
}
