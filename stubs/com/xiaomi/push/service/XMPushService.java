// Stands in for the Xiaomi push service: whether its connection is up (ready) and the keep-alive
// pings sent over it (by reason).
package com.xiaomi.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class XMPushService extends Service {
    public volatile boolean ready;
    public final List<Integer> pings = new ArrayList<>();

    public void sendPing(int reason) {
        pings.add(reason);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
