/*
 * Reports a failure back over the Flutter result. Kind 0 handles a failed module install, and any
 * other kind handles a failed module check. Both remove the pending timeout and then reply only if
 * completionState.a is still false.
 */
package segmentation.plugin;

import android.os.Handler;
import android.util.Log;

import io.flutter.plugin.common.MethodChannel;

import v7.m_2;

public final class SegmentFailureListener implements t4.e_2 {
    public final int kind;
    public final Handler handler;
    public final C.d_2 timeoutRunnable;
    public final m_2 completionState;
    public final MethodChannel.Result result;

    public SegmentFailureListener(Handler handler, C.d_2 timeoutRunnable, m_2 completionState, MethodChannel.Result result, int kind) {
        this.kind = kind;
        this.handler = handler;
        this.timeoutRunnable = timeoutRunnable;
        this.completionState = completionState;
        this.result = result;
    }

    @Override // t4.e_2
    public final void onFailure(Exception e) {
        switch (this.kind) {
            case 0:
                this.handler.removeCallbacks(this.timeoutRunnable);
                m_2 state = this.completionState;
                // The flag is set before replying, so a repeated failure only removes the timeout
                // again and never sends a second reply.
                if (!state.a) {
                    state.a = true;
                    Log.e("SegmentationPlugin", "module install failed", e);
                    this.result.error("SEGMENT_FAILED", "识别模块未就绪，请检查网络后重试", null);
                    break;
                }
                break;
            default:
                this.handler.removeCallbacks(this.timeoutRunnable);
                m_2 checkState = this.completionState;
                if (!checkState.a) {
                    checkState.a = true;
                    Log.e("SegmentationPlugin", "check module failed", e);
                    this.result.error("SEGMENT_FAILED", "识别模块检查失败", null);
                    break;
                }
                break;
        }
    }
}
