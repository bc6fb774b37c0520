// Stands in for the futures library's completer (renamed l0.h): sets its future once.
package l0;

public final class h_2 {
    private final M.m_2 future;

    public h_2(M.m_2 future) {
        this.future = future;
    }

    public boolean set(Object value) {
        return future.set(value);
    }

    public boolean setException(Throwable t) {
        return future.setException(t);
    }
}
