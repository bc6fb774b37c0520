// Stands in for Glide's recyclable buffered stream: its buffer comes from and goes back to the
// array pool.
package widgets;

import java.io.BufferedInputStream;
import java.io.InputStream;

import arraypools.ArrayPool;

public final class RecyclableInputStream extends BufferedInputStream {
    private final ArrayPool arrayPool;

    public RecyclableInputStream(InputStream in, ArrayPool arrayPool) {
        super(in, 1);
        this.arrayPool = arrayPool;
        this.buf = arrayPool.get(64 * 1024);
    }

    public synchronized void release() {
        if (buf != null) {
            arrayPool.put(buf);
            buf = null;
        }
    }
}
