package app.obvilix;

import com.xiaomi.push.service.XMPushService;

/**
 * Whether the push service can send over its connection.
 */
public final class ConnectionChecker {
    private ConnectionChecker() {
    }

    public static boolean isReady(XMPushService service) {
        return service.ready;
    }
}
