// Stand-in for the app's foreground-service start helper: hands on to Context.startForegroundService.
package compat;

import android.content.Context;
import android.content.Intent;

public final class ForegroundServiceStarter {
    private ForegroundServiceStarter() {
    }

    public static void start(Context context, Intent intent) {
        context.startForegroundService(intent);
    }
}
