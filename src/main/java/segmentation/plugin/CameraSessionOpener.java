/*
 * One class serves four unrelated callbacks, and each method casts the four Object fields to its
 * own types. apply opens a camera capture session: it builds a second instance holding session,
 * surfaces, device wrapper and config, and hands it to x6_2.a so that r can later claim the
 * surfaces and start the session. b builds track-selection entries, and onFailure reports an ML
 * Kit failure over a Flutter channel. An instance must be built with the field types of the one
 * method it will serve, or the casts throw ClassCastException.
 */
package segmentation.plugin;

import I.d0_2;

import M.k_2;

import Q0.V_2;
import Q0.p_2;

import T0.I_2;

import android.graphics.Point;
import android.hardware.camera2.CameraDevice;
import android.os.Handler;
import android.util.Log;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import io.flutter.plugin.common.MethodChannel;

import java.util.List;
import java.util.concurrent.CancellationException;

import l0.h_2;
import l0.i;

import m4.x6_2;

import n4.K2_2;

import q1.j_2;
import q1.m_2;

import t4.o_2;

import kotlin.jvm.functions.Function1;

import v.F0;
import v.w0_2;

import x.s_2;

public final class CameraSessionOpener implements t4.e_2, m_2, i, M.a_2 {
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;
    public final Object quaternary;

    public CameraSessionOpener(Object primary, Object secondary, Object tertiary, Object quaternary) {
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.quaternary = quaternary;
    }

    @Override // M.a_2
    public ListenableFuture<Object> apply(Object obj) {
        F0 session = (F0) this.primary;
        CameraDevice cameraDevice = (CameraDevice) this.secondary;
        s_2 sessionConfig = (s_2) this.tertiary;
        List deferrableSurfaces = (List) this.quaternary;
        List configuredSurfaces = (List) obj;
        // When session.v.a is set, i() is called on every session that the repository's g()
        // returns, before this session proceeds.
        if (session.v.a) {
            for (Object otherSession : session.b.g()) {
                ((F0) otherSession).i();
            }
        }
        session.k("start openCaptureSession");
        // Inside the lock a disabled opener returns a future carrying CancellationException
        // instead of opening. Note that repository.b is locked while session.a is already held.
        synchronized (session.a) {
            if (session.m) {
                return new M.m_2(1, new CancellationException("Opener is disabled"));
            }
            w0_2 repository = session.b;
            synchronized (repository.b) {
                repository.e.add(session);
            }
            p1.d_2 deviceCompat = new p1.d_2(cameraDevice, session.c);
            CameraSessionOpener cameraSessionOpener = new CameraSessionOpener(session, deferrableSurfaces, deviceCompat, sessionConfig);
            // session.h holds the future built from the new instance, and the listener o_2 is
            // attached on the direct executor. The caller receives k_2.f applied to that same
            // future.
            session.h = x6_2.a(cameraSessionOpener);
            k_2.a(session.h, new o_2(1, session), MoreExecutors.directExecutor());
            return k_2.f(session.h);
        }
    }

    @Override // q1.m_2
    public ImmutableList<Object> b(int groupIndex, V_2 trackGroup, int[] formatSupport) {
        j_2 parameters = (j_2) this.primary;
        String language = (String) this.secondary;
        int[] adaptiveSupport = (int[]) this.tertiary;
        Point viewportSize = (Point) this.quaternary;
        int groupSupport = adaptiveSupport[groupIndex];
        // With no viewport point, the width and height come from the parameters. A dimension of
        // Integer.MAX_VALUE means no limit, and then every format is marked as within size below.
        int viewportWidth = viewportSize != null ? viewportSize.x : parameters.e;
        int viewportHeight = viewportSize != null ? viewportSize.y : parameters.f;
        boolean orientationMayChange = parameters.h;
        int maxPixels = Integer.MAX_VALUE;
        if (viewportWidth != Integer.MAX_VALUE && viewportHeight != Integer.MAX_VALUE) {
            maxPixels = Integer.MAX_VALUE;
            for (int formatIndex = 0; formatIndex < trackGroup.a; formatIndex++) {
                p_2 format = trackGroup.d[formatIndex];
                int width = format.u;
                int height = format.v_3;
                if (width > 0 && height > 0) {
                    int fitWidth;
                    int fitHeight;
                    // The viewport is turned when the video's orientation differs from it
                    if (orientationMayChange && (width > height) != (viewportWidth > viewportHeight)) {
                        fitHeight = viewportWidth;
                        fitWidth = viewportHeight;
                    } else {
                        fitWidth = viewportWidth;
                        fitHeight = viewportHeight;
                    }
                    int scaledWidth = width * fitHeight;
                    int scaledHeight = height * fitWidth;
                    Point point = scaledWidth >= scaledHeight ? new Point(fitWidth, I_2.g(scaledHeight, width)) : new Point(I_2.g(scaledWidth, height), fitHeight);
                    int pixelCount = format.u * height;
                    // A format counts only when it reaches at least 98% of the fitted size in both
                    // axes. Example: with a 1920x1080 viewport, a 1280x720 format fails because
                    // 1280 is less than (int)(1920*0.98) = 1881.
                    if (format.u >= ((int) (point.x * 0.98f)) && height >= ((int) (point.y * 0.98f)) && pixelCount < maxPixels) {
                        maxPixels = pixelCount;
                    }
                }
            }
        } else {
            maxPixels = Integer.MAX_VALUE;
        }
        ImmutableList.Builder<Object> builder = ImmutableList.builder();
        for (int formatIndex = 0; formatIndex < trackGroup.a; formatIndex++) {
            p_2 format = trackGroup.d[formatIndex];
            int width = format.u;
            // A pixel count of -1 marks unknown dimensions.
            int pixelCount = (width == -1 || format.v_3 == -1) ? -1 : width * format.v_3;
            // The final flag is true when no format qualified (maxPixels stays MAX_VALUE) or when
            // the pixel count is known and no larger than maxPixels. Unknown sizes are flagged
            // true only in the first case.
            builder.add(new q1.o_2(groupIndex, trackGroup, formatIndex, parameters, formatSupport[formatIndex], language, groupSupport, maxPixels == Integer.MAX_VALUE || (pixelCount != -1 && pixelCount <= maxPixels)));
        }
        return builder.build();
    }

    @Override // t4.e_2
    public void onFailure(Exception exc) {
        Handler handler = (Handler) this.primary;
        C.d_2 timeoutRunnable = (C.d_2) this.secondary;
        Function1 callback = (Function1) this.tertiary;
        MethodChannel.Result result = (MethodChannel.Result) this.quaternary;
        // The pending timeoutRunnable is removed from the handler before replying, so it cannot
        // run after this reply. The callback then receives TRUE, and the error message falls back
        // to a fixed text when the exception has none.
        handler.removeCallbacks(timeoutRunnable);
        callback.invoke(Boolean.TRUE);
        Log.e("SegmentationPlugin", "ML Kit fail", exc);
        String message = exc.getMessage();
        result.error("SEGMENT_FAILED", message == null ? "ML Kit 分割失败" : message, null);
    }

    @Override // l0.i
    public Object r(h_2 completer) throws d0_2, w.a_2 {
        F0 session = (F0) this.primary;
        List surfaces = (List) this.secondary;
        p1.d_2 deviceCompat = (p1.d_2) this.tertiary;
        s_2 sessionConfig = (s_2) this.quaternary;
        // The nested locks are all on the same monitor, and Java monitors are reentrant, so this
        // does not block itself.
        synchronized (session.a) {
            synchronized (session.a) {
                synchronized (session.a) {
                    List previousSurfaces = session.k;
                    // Surfaces from an earlier open are released with b() and the list is cleared
                    // before new ones are taken.
                    if (previousSurfaces != null) {
                        for (I.e0_2 surface : (List<I.e0_2>) previousSurfaces) {
                            surface.b();
                        }
                        session.k = null;
                    }
                }
                if (!surfaces.isEmpty()) {
                    int index = 0;
                    // Each surface is taken with d() in order. If one throws d0_2, the ones taken
                    // before it are released in reverse order and the exception propagates.
                    // session.k then stays null, because the old list was already cleared.
                    while (index < surfaces.size()) {
                        try {
                            ((I.e0_2) surfaces.get(index)).d();
                            index++;
                        } catch (d0_2 e) {
                            // Release the surfaces that were already taken
                            for (int released = index - 1; released >= 0; released--) {
                                ((I.e0_2) surfaces.get(released)).b();
                            }
                            throw e;
                        }
                    }
                }
                session.k = surfaces;
            }
            // K2_2.f receives the message and the condition that no completer is stored yet. The
            // completer is stored only after that call, and m on the device wrapper then receives
            // the session config.
            K2_2.f("The openCaptureSessionCompleter can only set once!", session.i == null);
            session.i = completer;
            ((w.l_2) deviceCompat.b).m(sessionConfig);
        }
        // The returned string is the description tied to this completer.
        return "openCaptureSession[session=" + session + "]";
    }
}
