// Stands in for the Xiaomi push service's renamed multi-kind holder; kind 18 is the wall clock a
// service runner keeps; as a provider it
// supplies the scheduler config.
package com.xiaomi.push.service;

import scheduling.SchedulerConfig;

public class p0_2 {
    public final int kind;

    public p0_2(int kind) {
        this.kind = kind;
    }

    public Object get() {
        return new SchedulerConfig();
    }
}
