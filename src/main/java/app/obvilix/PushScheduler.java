package app.obvilix;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Runs the push service's jobs on the main thread after the given delay.
 */
public final class PushScheduler {
    private static PushScheduler instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private PushScheduler() {
    }

    public static synchronized PushScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new PushScheduler();
        }
        return instance;
    }

    public void schedule(com.xiaomi.push.service.p_2 job, long delayMillis) {
        Log.d("PushScheduler", "schedule " + job.a());
        handler.postDelayed(job, delayMillis);
    }
}
