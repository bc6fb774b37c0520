// Stands in for Tink's ParametersSerializer (renamed M4.i) for the parameters class a: turns
// crypto.aessiv.AesSivParameters into Tink's KeyTemplate proto.
package M4;

import com.google.crypto.tink.proto.AesSivKeyFormat;
import com.google.crypto.tink.proto.KeyTemplate;
import com.google.crypto.tink.proto.OutputPrefixType;

import crypto.aessiv.AesSivParameters;

public final class i {
    public final Class a;

    public i(Class a) {
        this.a = a;
    }

    public KeyTemplate a(Object parameters) {
        AesSivParameters p = (AesSivParameters) parameters;
        return KeyTemplate.newBuilder().setTypeUrl("type.googleapis.com/google.crypto.tink.AesSivKey")
                .setValue(AesSivKeyFormat.newBuilder().setKeySize(p.keySizeBytes).build().toByteString())
                .setOutputPrefixType(OutputPrefixType.valueOf(p.variant.name())).build();
    }
}
