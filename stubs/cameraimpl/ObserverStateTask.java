// Stands in for CameraX's observable activation task: 1 makes the live data active and gives
// every observer its current value, 0 makes it inactive.
package cameraimpl;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import androidx.lifecycle.C_2;
import app.obvilix.MultiTypeHolder;
import cameracore.CameraTask;

public final class ObserverStateTask implements Runnable {
    private final MultiTypeHolder holder;
    private final int active;

    public ObserverStateTask(MultiTypeHolder holder, int active) {
        this.holder = holder;
        this.active = active;
    }

    @Override
    public void run() {
        ((C_2) holder.getFirst()).active = active == 1;
        if (active == 1) {
            Map<?, ?> observers = (Map<?, ?>) holder.getThird();
            synchronized (observers) {
                for (Map.Entry<?, ?> entry : new HashMap<>(observers).entrySet()) {
                    ((Executor) entry.getValue()).execute(new CameraTask(22, holder, entry.getKey()));
                }
            }
        }
    }
}
