/*
 * Wraps one of two static AutoRecordAccessibilityService actions as a Runnable so it can be posted
 * for later execution; the kind given at construction picks which action run performs.
 */
package com.dravomex.mwledgerly.autorecord;

/**
 * 按 kind 分派到 [AutoRecordAccessibilityService] 对应操作的 Runnable。
 */
public final class AccessibilityRunnable implements Runnable {
    public final AutoRecordAccessibilityService service;

    public AccessibilityRunnable(AutoRecordAccessibilityService service, int kind) {
        this.kind = kind;
        this.service = service;
    }
    public final int kind;

    @Override
    public final void run() {
        // Kind 0 triggers capture from the window; every other value, not only 1, falls through to
        // the screenshot retry.
        switch (this.kind) {
            case 0:
                AutoRecordAccessibilityService.triggerCaptureFromWindow(this.service);
                break;
            default:
                AutoRecordAccessibilityService.retryTakeScreenshot(this.service);
                break;
        }
    }
}
