/*
 * Exposes ML Kit subject segmentation to Flutter through a method channel. onAttachedToEngine
 * creates the segmenter, an installer object and the channel; onDetachedFromEngine unregisters the
 * handler and closes the segmenter. A segment call decodes the image bytes, arms a main-looper
 * timeout, and then runs the same module check as checkModule. The check's success listener
 * carries the work forward, and the failure listener shares the timeout runnable and the answered
 * flag. composeForeground builds the cut-out bitmap from the subjects' confidence masks.
 */
package segmentation.plugin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.segmentation.SegmentationCallback;

import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.segmentation.subject.Subject;
import com.google.mlkit.vision.segmentation.subject.SubjectSegmentation;
import com.google.mlkit.vision.segmentation.subject.SubjectSegmenter;
import com.google.mlkit.vision.segmentation.subject.SubjectSegmenterOptions;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.nio.FloatBuffer;
import java.util.List;

import t4.j_2;
import t4.p_2;

import kotlin.jvm.functions.Function1;

import v7.m_2;

/**
 * Cuts the subject out of an image with ML Kit subject segmentation. Channel
 * com.mwledgerly/subject_segmentation: segment {imageBytes} answers {foregroundPng, width, height};
 * checkModule answers whether the segmentation module is installed.
 */
public final class SegmentationPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    public static final String CHANNEL = "com.mwledgerly/subject_segmentation";
    /**
     * The timeout is 30000 ms, that is 30 seconds, after which the call fails with SEGMENT_FAILED
     * unless it has already been answered.
     */
    public static final long TIMEOUT_MS = 30000;

    /**
     * Because this handler uses the main looper, the timeout's reply to Flutter runs on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MethodChannel channel;
    SubjectSegmenter segmenter;
    private e4.e_2 moduleInstaller;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        // Per-subject confidence masks are turned on because composeForeground reads them for each
        // subject.
        segmenter = SubjectSegmentation.getClient(new SubjectSegmenterOptions.Builder()
                .enableMultipleSubjects(new SubjectSegmenterOptions.SubjectResultOptions.Builder().enableConfidenceMask().build())
                .build());
        moduleInstaller = new e4.e_2();
        channel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // The channel handler is removed before the segmenter is closed, so no new call reaches a
        // closed segmenter.
        channel.setMethodCallHandler(null);
        segmenter.close();
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("checkModule".equals(call.method)) {
            moduleInstaller.a(segmenter).addOnCompleteListener(new SegmentationCallback(4, result));
            return;
        }
        if (!"segment".equals(call.method)) {
            result.notImplemented();
            return;
        }
        byte[] bytes = call.argument("imageBytes");
        // A missing imageBytes argument and bytes that BitmapFactory cannot decode both end in
        // INVALID_IMAGE. No timeout is armed in that case.
        Bitmap bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            result.error("INVALID_IMAGE", "图片解码失败", null);
            return;
        }
        // One flag for every answer: whoever answers first sets it, the timeout answers only while
        // it is still false.
        m_2 answered = new m_2();
        C.d_2 timeoutRunnable = new C.d_2(() -> {
            if (!answered.a) {
                answered.a = true;
                Log.e("SegmentationPlugin", "segment timeout");
                result.error("SEGMENT_FAILED", "识别超时，请重试", null);
            }
        });
        handler.postDelayed(timeoutRunnable, TIMEOUT_MS);
        // Rotation 0 means the bitmap is segmented exactly as it was decoded.
        InputImage inputImage = InputImage.fromBitmap(bitmap, 0);
        // The check task gets a success listener carrying everything the segment step needs, and a
        // failure listener carrying only what it needs to reply. Both are given the handler, the
        // timeout runnable and the shared answered flag.
        p_2 checkTask = moduleInstaller.a(segmenter);
        checkTask.c(j_2.a, new A0.e_2(11, new ModuleCheckListener(this, segmenter, inputImage, bitmap, handler, timeoutRunnable, result, moduleInstaller, answered)));
        checkTask.g(new SegmentFailureListener(handler, timeoutRunnable, answered, result, 1));
    }

    public void segment(SubjectSegmenter subjectSegmenter, InputImage inputImage, Bitmap bitmap, Handler handler, C.d_2 timeoutRunnable, MethodChannel.Result result, Function1 callback) {
        // The success listener receives the source bitmap along with the handler, timeout and
        // result. CameraSessionOpener is attached as the failure listener.
        p_2 task = subjectSegmenter.process(inputImage);
        task.c(j_2.a, new A0.e_2(11, new SubjectSegmentationSuccessListener(handler, timeoutRunnable, callback, result, this, bitmap)));
        task.g(new CameraSessionOpener(handler, timeoutRunnable, callback, result));
    }

    /** Copies the pixels each subject's confidence mask keeps onto a transparent bitmap of the source's size. */
    public static Bitmap composeForeground(Bitmap source, List<Subject> subjects) {
        int width = source.getWidth();
        int height = source.getHeight();
        // Both arrays are row-major with a stride of width. Every entry of foreground starts at 0,
        // which in ARGB is a fully transparent pixel.
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] foreground = new int[width * height];
        for (Subject subject : subjects) {
            FloatBuffer mask = subject.getConfidenceMask();
            for (int y = 0; y < subject.getHeight(); y++) {
                for (int x = 0; x < subject.getWidth(); x++) {
                    // Subject-local coordinates are shifted by the subject's start offset. For an
                    // image 100 wide and a subject at startX 10, startY 5, local point (2, 3) maps
                    // to (5+3)*100+10+2 = 812.
                    int index = (subject.getStartY() + y) * width + subject.getStartX() + x;
                    // The mask is indexed with the subject's own width, and a confidence of
                    // exactly 0.5 already counts as foreground. Overlapping subjects copy the same
                    // source pixel, so their order does not matter.
                    if (mask.get(y * subject.getWidth() + x) >= 0.5f) {
                        foreground[index] = pixels[index];
                    }
                }
            }
        }
        // ARGB_8888 keeps the alpha channel, so unselected pixels stay transparent in the output.
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        out.setPixels(foreground, 0, width, 0, 0, width, height);
        return out;
    }
}
