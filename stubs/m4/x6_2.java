// Stands in for the futures library's callback-to-future adapter (renamed m4.x6): a future the
// resolver completes; it fails at once when the resolver throws.
package m4;

import com.google.common.util.concurrent.ListenableFuture;

public final class x6_2 {
    private x6_2() {
    }

    public static ListenableFuture<Object> a(l0.i resolver) {
        M.m_2 future = new M.m_2(2, null);
        try {
            resolver.r(new l0.h_2(future));
        } catch (Exception e) {
            future.setException(e);
        }
        return future;
    }
}
