// Stands in for the futures library's completer: a future completed by set or setException
// (Guava's AbstractFuture).
package concurrent;

import com.google.common.util.concurrent.AbstractFuture;

public class Settable extends AbstractFuture<Object> {
    @Override
    public boolean set(Object value) {
        return super.set(value);
    }

    @Override
    public boolean setException(Throwable throwable) {
        return super.setException(throwable);
    }
}
