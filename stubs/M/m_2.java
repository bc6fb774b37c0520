// Stands in for CameraX's futures (renamed M.m), on guava's AbstractFuture: kind 0 is done with the
// value, kind 1 failed with it (a Throwable), any other kind waits to be set.
package M;

import com.google.common.util.concurrent.AbstractFuture;
import com.google.common.util.concurrent.ListenableFuture;

public final class m_2 extends AbstractFuture<Object> {
    public m_2(int kind, Object value) {
        if (kind == 0) set(value);
        else if (kind == 1) setException((Throwable) value);
    }

    @Override
    public boolean set(Object value) {
        return super.set(value);
    }

    @Override
    public boolean setException(Throwable t) {
        return super.setException(t);
    }

    public boolean c(ListenableFuture<Object> future) {
        return setFuture(future);
    }
}
