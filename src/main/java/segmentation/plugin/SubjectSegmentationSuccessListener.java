/*
 * Handles a finished subject segmentation. It cancels the timeout, reports completion through the
 * callback, and replies over the Flutter result. The reply is NO_SUBJECT when nothing was found,
 * or a map with the foreground PNG and the source size. The plugin passed to the constructor is
 * not stored.
 */
package segmentation.plugin;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.google.mlkit.vision.segmentation.subject.Subject;
import com.google.mlkit.vision.segmentation.subject.SubjectSegmentationResult;

import kotlin.Pair;
import kotlin.Unit;

import kotlin.collections.MapsKt;

import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayOutputStream;
import java.util.List;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class SubjectSegmentationSuccessListener implements Function1 {
    public final Handler handler;
    public final C.d_2 timeoutRunnable;
    public final Function1 callback;
    public final MethodChannel.Result result;
    public final Bitmap sourceBitmap;

    public SubjectSegmentationSuccessListener(Handler handler, C.d_2 timeoutRunnable, Function1 callback, MethodChannel.Result result, SegmentationPlugin plugin, Bitmap bitmap) {
        this.handler = handler;
        this.timeoutRunnable = timeoutRunnable;
        this.callback = callback;
        this.result = result;
        this.sourceBitmap = bitmap;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object segmentationResult) {
        Handler handler = this.handler;
        C.d_2 timeoutRunnable = this.timeoutRunnable;
        Function1 callback = this.callback;
        MethodChannel.Result result = this.result;
        Bitmap sourceBitmap = this.sourceBitmap;
        SubjectSegmentationResult subjectSegmentationResult = (SubjectSegmentationResult) segmentationResult;
        // The timeout is removed and the callback gets TRUE before any reply is built. The
        // getSubjects call on the log line sits outside the try block, so an exception there
        // propagates.
        handler.removeCallbacks(timeoutRunnable);
        callback.invoke(Boolean.TRUE);
        Log.d("SegmentationPlugin", "ML Kit success, subjects=" + subjectSegmentationResult.getSubjects().size());
        try {
            List<Subject> subjects = subjectSegmentationResult.getSubjects();
            Intrinsics.checkNotNullExpressionValue(subjects, "getSubjects(...)");
            if (subjects.isEmpty()) {
                Log.d("SegmentationPlugin", "no subject found");
                result.error("NO_SUBJECT", "未识别到图片主体", null);
            } else {
                // composeForeground builds the foreground from the source bitmap and every
                // subject. Any exception from it or from encoding is caught below and sent back as
                // SEGMENT_FAILED with the exception's message.
                Bitmap foreground = SegmentationPlugin.composeForeground(sourceBitmap, subjects);
                Pair[] entries = new Pair[3];
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality of 100 does not change the output.
                foreground.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                byte[] pngBytes = byteArrayOutputStream.toByteArray();
                Log.d("SegmentationPlugin", "foreground png: " + pngBytes.length + " bytes");
                entries[0] = new Pair("foregroundPng", pngBytes);
                // Width and height are taken from the source bitmap, not from the composed
                // foreground.
                entries[1] = new Pair("width", Integer.valueOf(sourceBitmap.getWidth()));
                entries[2] = new Pair("height", Integer.valueOf(sourceBitmap.getHeight()));
                result.success(MapsKt.mapOf(entries));
            }
        } catch (Exception e) {
            Log.e("SegmentationPlugin", "build foreground error", e);
            result.error("SEGMENT_FAILED", "前景图合成失败: " + e.getMessage(), null);
        }
        return Unit.INSTANCE;
    }
}
