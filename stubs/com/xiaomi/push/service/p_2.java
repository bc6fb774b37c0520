// Stands in for the Xiaomi push service's renamed job base: a typed job that the service runs
// (b) and describes in its log (a).
package com.xiaomi.push.service;

public abstract class p_2 implements Runnable {
    public final int type;

    public p_2(int type) {
        this.type = type;
    }

    public abstract String a();

    public abstract void b();

    @Override
    public void run() {
        b();
    }
}
