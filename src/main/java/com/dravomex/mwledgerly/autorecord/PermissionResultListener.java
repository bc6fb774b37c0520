/*
 * Routes Flutter permission-request results to one of two AutoRecordBridge handlers chosen by kind
 * and returns that handler's boolean, which the plugin registry reads as whether the result was
 * handled.
 */
package com.dravomex.mwledgerly.autorecord;

import io.flutter.plugin.common.PluginRegistry;

/**
 * 权限请求结果监听：按 kind 分派到 [AutoRecordBridge] 的对应处理。
 */
public final class PermissionResultListener implements PluginRegistry.RequestPermissionsResultListener {
    public final int kind;
    public final AutoRecordBridge bridge;

    public PermissionResultListener(AutoRecordBridge autoRecordBridge, int kind) {
        this.kind = kind;
        this.bridge = autoRecordBridge;
    }

    @Override
    public final boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Kind 0 goes to the activity handler; any other value goes to the reattached handler.
        switch (this.kind) {
            case 0:
                return AutoRecordBridge.onActivityPermissionsResult(this.bridge, requestCode, permissions, grantResults);
            default:
                return AutoRecordBridge.onReattachedPermissionsResult(this.bridge, requestCode, permissions, grantResults);
        }
    }
}
