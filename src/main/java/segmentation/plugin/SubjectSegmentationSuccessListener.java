package segmentation.plugin;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.google.mlkit.vision.segmentation.subject.Subject;
import com.google.mlkit.vision.segmentation.subject.SubjectSegmentationResult;

import h7.j_2;

import i7.t_2;

import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayOutputStream;
import java.util.List;

import u7.l_2;

import v7.h_2;

public final class SubjectSegmentationSuccessListener implements l_2 {
    public final Handler handler;
    public final C.d_2 timeoutRunnable;
    public final l_2 callback;
    public final MethodChannel.Result result;
    public final Bitmap sourceBitmap;

    public SubjectSegmentationSuccessListener(Handler handler, C.d_2 timeoutRunnable, l_2 callback, MethodChannel.Result result, SegmentationPlugin plugin, Bitmap bitmap) {
        this.handler = handler;
        this.timeoutRunnable = timeoutRunnable;
        this.callback = callback;
        this.result = result;
        this.sourceBitmap = bitmap;
    }

    /**
     * Handles a successful ML Kit run: it cancels the timeout, calls the callback with TRUE, and
     * then answers result exactly once.
     */
    @Override // u7.l_2
    public final Object invoke(Object segmentationResult) {
        Handler handler = this.handler;
        C.d_2 timeoutRunnable = this.timeoutRunnable;
        l_2 callback = this.callback;
        MethodChannel.Result result = this.result;
        Bitmap sourceBitmap = this.sourceBitmap;
        SubjectSegmentationResult subjectSegmentationResult = (SubjectSegmentationResult) segmentationResult;
        handler.removeCallbacks(timeoutRunnable);
        callback.invoke(Boolean.TRUE);
        Log.d("SegmentationPlugin", "ML Kit success, subjects=" + subjectSegmentationResult.getSubjects().size());
        try {
            List<Subject> subjects = subjectSegmentationResult.getSubjects();
            h_2.d(subjects, "getSubjects(...)");
            // An empty subject list is reported as NO_SUBJECT, never as a success with an empty
            // image.
            if (subjects.isEmpty()) {
                Log.d("SegmentationPlugin", "no subject found");
                result.error("NO_SUBJECT", "未识别到图片主体", null);
            } else {
                Bitmap foreground = SegmentationPlugin.composeForeground(sourceBitmap, subjects);
                h7.d_2[] entries = new h7.d_2[3];
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                foreground.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                byte[] pngBytes = byteArrayOutputStream.toByteArray();
                Log.d("SegmentationPlugin", "foreground png: " + pngBytes.length + " bytes");
                entries[0] = new h7.d_2("foregroundPng", pngBytes);
                // Width and height are taken from the source bitmap, not from the composed one.
                entries[1] = new h7.d_2("width", Integer.valueOf(sourceBitmap.getWidth()));
                entries[2] = new h7.d_2("height", Integer.valueOf(sourceBitmap.getHeight()));
                result.success(t_2.d(entries));
            }
        } catch (Exception e) {
            Log.e("SegmentationPlugin", "build foreground error", e);
            result.error("SEGMENT_FAILED", "前景图合成失败: " + e.getMessage(), null);
        }
        return j_2.a;
    }
}
