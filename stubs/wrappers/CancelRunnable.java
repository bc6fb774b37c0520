// Stands in for CameraX's cancellation task: kind 1 takes a cancelled scheduled future off its
// handler.
package wrappers;

import android.os.Handler;

import app.obvilix.MultiTypeHolder;

public final class CancelRunnable implements Runnable {
    private final int kind;
    private final Object target;

    public CancelRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind == 1) {
            MultiTypeHolder holder = (MultiTypeHolder) target;
            ((Handler) holder.getSecond()).removeCallbacks((Runnable) holder.getThird());
        }
    }
}
