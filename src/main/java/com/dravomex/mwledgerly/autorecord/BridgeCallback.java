/*
 * Adapts a Kotlin one-argument function so a Boolean result can be routed by kind to
 * AutoRecordBridge handlers or to a MethodChannel reply; one class serves four call sites.
 */
package com.dravomex.mwledgerly.autorecord;

import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.functions.Function1;

/**
 * 单参数回调：按 kind 把 Boolean 结果分派到 [AutoRecordBridge] 的对应处理。
 */
public final class BridgeCallback implements Function1 {
    public final int kind;
    /**
     * Must be an AutoRecordBridge for kinds 0 to 2 and a MethodChannel.Result for any other kind,
     * since invoke casts it by kind and a mismatch throws ClassCastException.
     */
    public final Object target;

    public BridgeCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object flag) {
        // Each case casts the argument to Boolean and returns the handler's result unchanged.
        switch (this.kind) {
            case 0:
                return AutoRecordBridge.onFloatingBallStateChanged((AutoRecordBridge) this.target, (Boolean) flag);
            case 1:
                return AutoRecordBridge.onNotificationTileStateChanged((AutoRecordBridge) this.target, (Boolean) flag);
            case 2:
                return AutoRecordBridge.onAccessibilityStateChanged((AutoRecordBridge) this.target, (Boolean) flag);
            default:
                return AutoRecordBridge.replySuccessWithFlag((MethodChannel.Result) this.target, (Boolean) flag);
        }
    }
}
