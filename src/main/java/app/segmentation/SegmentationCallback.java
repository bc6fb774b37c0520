/*
 * Delivers outcomes of asynchronous calls to a Flutter MethodChannel.Result, acting as a
 * send-request callback and as task completion and failure listener. The type fixed at
 * construction picks how onComplete and onSendFinish report, while onFailure ignores it. Each
 * invocation calls result.success once, and a failure is logged and answered with false instead of
 * an error.
 */
package app.segmentation;

import android.util.Log;

import com.tencent.mm.opensdk.openapi.SendReqCallback;

import io.flutter.plugin.common.MethodChannel;

import tasks.CompletionListener;
import tasks.FailureListener;
import t4.p_2;

import checks.NullChecks;

public final class SegmentationCallback implements SendReqCallback, CompletionListener, FailureListener {
    // Selects which kind of result this callback reports.
    public final int type;
    public final MethodChannel.Result result;

    public SegmentationCallback(int type, MethodChannel.Result result) {
        this.type = type;
        this.result = result;
    }

    @Override
    public void onComplete(p_2 task) {
        // Type 4 reports whether the checked module is installed; every other type reports null when the task
        // completes.
        switch (type) {
            case 4:
                NullChecks.checkNotNull(task, "task");
                // Short-circuit evaluation means getResult is read only after isSuccessful is
                // true; the answer is true only if field a of that result is also true.
                boolean successful = task.isSuccessful() && ((d4.a_2) task.getResult()).a;
                if (successful) {
                    this.result.success(Boolean.TRUE);
                } else {
                    this.result.success(Boolean.FALSE);
                }
                return;
            default:
                NullChecks.checkNotNull(task, "it");
                this.result.success(null);
                return;
        }
    }

    @Override
    public void onFailure(Exception exception) {
        Log.e("SegmentationPlugin", "check module failed", exception);
        this.result.success(Boolean.FALSE);
    }

    @Override
    public void onSendFinish(boolean sent) {
        switch (type) {
            case 0:
                this.result.success(sent);
                return;
            default:
                this.result.success(sent);
                return;
        }
    }
}
