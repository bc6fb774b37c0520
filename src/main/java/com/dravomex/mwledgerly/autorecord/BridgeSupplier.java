/*
 * Adapts a Kotlin no-argument function to one of two AutoRecordBridge handlers, chosen by the kind
 * passed at construction, and returns whatever that handler returns.
 */
package com.dravomex.mwledgerly.autorecord;

import kotlin.jvm.functions.Function0;

/**
 * 无参回调：按 kind 分派到 [AutoRecordBridge] 的对应处理。
 */
public final class BridgeSupplier implements Function0 {
    public final int kind;
    public final AutoRecordBridge bridge;

    public BridgeSupplier(AutoRecordBridge autoRecordBridge, int kind) {
        this.kind = kind;
        this.bridge = autoRecordBridge;
    }

    @Override
    public final Object invoke() {
        // Kind 0 handles media projection expiry; any other kind, not only 1, handles an idle ball
        // click.
        switch (this.kind) {
            case 0:
                return AutoRecordBridge.onMediaProjectionExpired(this.bridge);
            default:
                return AutoRecordBridge.handleIdleBallClick(this.bridge);
        }
    }
}
