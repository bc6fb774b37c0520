// Stands in for a media codec adapter's input side.
package codec;

import android.os.Bundle;

import decoder.Buffer;

public interface Sized {
    void queueInput(int index, int size, long presentationTimeUs, int flags);

    void queueSecureInput(int index, Buffer buffer, long presentationTimeUs, int flags);

    void setParameters(Bundle bundle);
}
