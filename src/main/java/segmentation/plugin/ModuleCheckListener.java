/*
 * Handles the answer to a module-availability check for a subject segmenter. If the module is
 * present, segmentation starts right away. Otherwise an install request is built and sent, with
 * ModuleInstallSuccessListener attached to start segmentation once the install succeeds and
 * SegmentFailureListener kind 0 to report a failed install. Every path shares the same
 * installState, timeout handler and Flutter result.
 */
package segmentation.plugin;

import V6.j0_2;

import a4.s_2;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.segmentation.subject.SubjectSegmenter;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;

import n4.H_2;

import t4.j_2;
import t4.p_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import v7.m_2;

public final class ModuleCheckListener implements Function1 {
    public final SegmentationPlugin pipeline;
    public final SubjectSegmenter segmenter;
    public final InputImage inputImage;
    public final Bitmap bitmap;
    public final Handler handler;
    public final C.d_2 timeoutRunnable;
    public final MethodChannel.Result result;
    public final e4.e_2 moduleInstaller;
    public final m_2 installState;

    public ModuleCheckListener(SegmentationPlugin pipeline, SubjectSegmenter subjectSegmenter, InputImage inputImage, Bitmap bitmap, Handler handler, C.d_2 timeoutRunnable, MethodChannel.Result result, e4.e_2 moduleInstaller, m_2 installState) {
        this.pipeline = pipeline;
        this.segmenter = subjectSegmenter;
        this.inputImage = inputImage;
        this.bitmap = bitmap;
        this.handler = handler;
        this.timeoutRunnable = timeoutRunnable;
        this.result = result;
        this.moduleInstaller = moduleInstaller;
        this.installState = installState;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object availabilityResponse) {
        p_2 installTask;
        boolean installed = ((d4.a_2) availabilityResponse).a;
        SegmentationPlugin pipeline = this.pipeline;
        SubjectSegmenter subjectSegmenter = this.segmenter;
        InputImage inputImage = this.inputImage;
        Bitmap bitmap = this.bitmap;
        Handler handler = this.handler;
        C.d_2 timeoutRunnable = this.timeoutRunnable;
        MethodChannel.Result result = this.result;
        m_2 installState = this.installState;
        if (installed) {
            Log.d("SegmentationPlugin", "module already installed, start process");
            // The installed path gives segment a ModuleStateSetter of kind 1. The install path
            // uses kind 0, and both kinds behave the same.
            pipeline.segment(subjectSegmenter, inputImage, bitmap, handler, timeoutRunnable, result, new ModuleStateSetter(installState, 1));
        } else {
            Log.d("SegmentationPlugin", "module not installed, request install");
            ArrayList apis = new ArrayList();
            apis.add(subjectSegmenter);
            // The list always holds the one segmenter here, so this check passes.
            s_2.a("APIs must not be empty.", !apis.isEmpty());
            e4.a_2 request = e4.a_2.a(apis, true);
            // An empty request list skips the install client, and H_2.c with a d4.c_2 value
            // supplies the task instead. Either task receives the same listeners below.
            if (request.a.isEmpty()) {
                installTask = H_2.c(new d4.c_2(0, false));
            } else {
                // The call builder is filled with fixed values and a j0_2 that carries the install
                // client and the request. The built call is then submitted through b(0, ...).
                Z3.g_2 callBuilder = new Z3.g_2();
                callBuilder.a = new X3.c_2[]{k4.b_2.c};
                callBuilder.b = true;
                callBuilder.c = 27304;
                Y3.f_2 installClient = this.moduleInstaller;
                callBuilder.d = new j0_2(15, installClient, request, false);
                installTask = installClient.b(0, callBuilder.a());
            }
            A0.e_2 successListener = new A0.e_2(11, new ModuleInstallSuccessListener(pipeline, subjectSegmenter, inputImage, bitmap, handler, timeoutRunnable, result, installState));
            installTask.getClass();
            // The success listener runs on the j_2.a executor. The failure listener is added
            // without an explicit executor.
            installTask.c(j_2.a, successListener);
            installTask.g(new SegmentFailureListener(handler, timeoutRunnable, installState, result, 0));
        }
        return Unit.INSTANCE;
    }
}
