// Stands in for the media player: its clock, application looper and the virtual device id it
// plays on.
package playback;

import android.os.Handler;
import android.os.Looper;

public class PlayerImpl {
    public final Clock clock = new Clock();
    public final Looper applicationLooper;
    public volatile int virtualDeviceId;

    public PlayerImpl(Looper applicationLooper) {
        this.applicationLooper = applicationLooper;
    }

    /** The player's clock: makes the handlers the player's work runs on. */
    public static class Clock {
        public Handler createHandler(Looper looper, Handler.Callback callback) {
            return new Handler(looper, callback);
        }
    }
}
