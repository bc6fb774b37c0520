// Stands in for CameraX's renamed tasks: kind 27 runs a task and opens the latch; kind 22 gives
// an observer the observable's current value.
package cameracore;

import java.util.concurrent.CountDownLatch;

import androidx.lifecycle.C_2;
import app.obvilix.MultiTypeHolder;
import cameraimpl.Observer;

public final class CameraTask implements Runnable {
    private final int kind;
    private final Object first;
    private final Object second;

    public CameraTask(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        if (kind == 27) {
            try {
                ((Runnable) first).run();
            } finally {
                ((CountDownLatch) second).countDown();
            }
        } else if (kind == 22) {
            ((Observer) second).onNewData(((C_2) ((MultiTypeHolder) first).getFirst()).value);
        }
    }
}
