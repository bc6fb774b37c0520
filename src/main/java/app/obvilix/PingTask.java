package app.obvilix;

import com.xiaomi.push.service.XMPushService;

/**
 * When run, sends a keep-alive ping over the service's connection for the given reason (2 answers
 * the server's PING). a() supplies the log text.
 */
public final class PingTask extends com.xiaomi.push.service.p_2 {
    public final XMPushService service;
    public final long time;
    public final boolean connected;
    public final int reason;

    public PingTask(XMPushService service, long time, boolean connected, int reason) {
        super(1);
        this.service = service;
        this.time = time;
        this.connected = connected;
        this.reason = reason;
    }

    @Override
    public final void b() {
        this.service.sendPing(this.reason);
    }

    @Override
    public final String a() {
        return "send ping. reason " + this.reason + ", at " + this.time + ", network " + (this.connected ? "up" : "down");
    }
}
