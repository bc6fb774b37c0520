// Stands in for a decoder input buffer with its encryption info.
package decoder;

import android.media.MediaCodec;

public class Buffer {
    public final MediaCodec.CryptoInfo cryptoInfo = new MediaCodec.CryptoInfo();
}
