/*
 * Runs once a module install reports success. It ignores the install response and starts
 * segmentation with the inputs captured from ModuleCheckListener.
 */
package segmentation.plugin;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.segmentation.subject.SubjectSegmenter;

import kotlin.Unit;

import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.functions.Function1;

import v7.m_2;

public final class ModuleInstallSuccessListener implements Function1 {
    public final SegmentationPlugin pipeline;
    public final SubjectSegmenter segmenter;
    public final InputImage inputImage;
    public final Bitmap bitmap;
    public final Handler handler;
    public final C.d_2 timeoutRunnable;
    public final MethodChannel.Result result;
    public final m_2 installState;

    public ModuleInstallSuccessListener(SegmentationPlugin pipeline, SubjectSegmenter subjectSegmenter, InputImage inputImage, Bitmap bitmap, Handler handler, C.d_2 timeoutRunnable, MethodChannel.Result result, m_2 installState) {
        this.pipeline = pipeline;
        this.segmenter = subjectSegmenter;
        this.inputImage = inputImage;
        this.bitmap = bitmap;
        this.handler = handler;
        this.timeoutRunnable = timeoutRunnable;
        this.result = result;
        this.installState = installState;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object installResponse) {
        Log.d("SegmentationPlugin", "module install success, start process");
        // The kind 0 ModuleStateSetter passed here writes the completion flag into the shared
        // installState, the same flag that SegmentFailureListener checks before replying.
        this.pipeline.segment(this.segmenter, this.inputImage, this.bitmap, this.handler, this.timeoutRunnable, this.result, new ModuleStateSetter(this.installState, 0));
        return Unit.INSTANCE;
    }
}
