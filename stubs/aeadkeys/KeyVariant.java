// Stands in for the variants of Tink's AES-EAX and AES-GCM-SIV parameters: hands on to Tink's.
package aeadkeys;

import com.google.crypto.tink.aead.AesEaxParameters;
import com.google.crypto.tink.aead.AesGcmSivParameters;

public final class KeyVariant {
    public static final AesEaxParameters.Variant EAX_NO_PREFIX = AesEaxParameters.Variant.NO_PREFIX;
    public static final AesEaxParameters.Variant EAX_CRUNCHY = AesEaxParameters.Variant.CRUNCHY;
    public static final AesEaxParameters.Variant EAX_TINK = AesEaxParameters.Variant.TINK;
    public static final AesGcmSivParameters.Variant GCM_SIV_NO_PREFIX = AesGcmSivParameters.Variant.NO_PREFIX;
    public static final AesGcmSivParameters.Variant GCM_SIV_CRUNCHY = AesGcmSivParameters.Variant.CRUNCHY;
    public static final AesGcmSivParameters.Variant GCM_SIV_TINK = AesGcmSivParameters.Variant.TINK;

    private KeyVariant() {
    }
}
