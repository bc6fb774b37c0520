/*
 * Tests the segmentation plugin end to end under Robolectric with native graphics, by dispatching
 * method calls on the plugin's channel through a real FlutterEngine and recording each reply in
 * answers. Every call idles the main looper for the plugin's timeout, so delayed replies and
 * timeouts have run before the assertions. Static fields on e4.e_2 are set by some tests to change
 * how module calls go and are put back after each test. The last test drives CameraSessionOpener
 * directly with stub surfaces and a Robolectric camera.
 */
package segmentation.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFuture;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SegmentationPluginTest {
  /**
   * Each reply becomes one list: "success" with the value, the error code with its message
   * (details are dropped), or "notImplemented" alone, so comparing the whole list also checks that
   * a call answered exactly once.
   */
  private final List<List<Object>> answers = new ArrayList<>();
  private final MethodChannel.Result result = new MethodChannel.Result() {
    @Override public void success(Object value) { answers.add(Arrays.asList("success", value)); }
    @Override public void error(String code, String message, Object details) { answers.add(Arrays.asList(code, message)); }
    @Override public void notImplemented() { answers.add(Arrays.asList("notImplemented")); }
  };
  private FlutterEngine engine;
  private SegmentationPlugin plugin;

  @Before
  public void setUp() {
    engine = new FlutterEngine(RuntimeEnvironment.getApplication());
    plugin = new SegmentationPlugin();
    engine.getPlugins().add(plugin);
  }

  /**
   * The e4.e_2 fields are static and outlive a test, so they are restored here or a test that
   * changes them would leak into the next one.
   */
  @After
  public void resetDevice() {
    e4.e_2.installed = true;
    e4.e_2.download = 0;
  }

  /**
   * Builds a 40x30 white PNG; with the shape it has a 10x10 red square covering x 10..19 and y
   * 5..14, and without it the image is plain white.
   */
  private static byte[] png(boolean withShape) {
    Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.WHITE);
    for (int y = 5; withShape && y < 15; y++) for (int x = 10; x < 20; x++) bitmap.setPixel(x, y, Color.RED);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    return out.toByteArray();
  }

  private void call(String method, byte[] image) {
    // The image goes in an arguments map under "imageBytes"; a null image sends a call with no
    // arguments, as checkModule does.
    engine.dispatch(SegmentationPlugin.CHANNEL, new MethodCall(method, image == null ? null : Collections.singletonMap("imageBytes", image)), result);
    // Idling for TIMEOUT_MS runs any posted or delayed work, including a timeout reply, before the
    // test reads answers.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SegmentationPlugin.TIMEOUT_MS));
  }

  @Test
  public void segmentAnswersForegroundOfImageSizeOnTransparentBackground() {
    call("segment", png(true));
    assertEquals(1, answers.size());
    Map<?, ?> map = (Map<?, ?>) answers.get(0).get(1);
    assertEquals(40, map.get("width"));
    assertEquals(30, map.get("height"));
    byte[] foreground = (byte[]) map.get("foregroundPng");
    Bitmap out = BitmapFactory.decodeByteArray(foreground, 0, foreground.length);
    assertEquals(40, out.getWidth());
    assertEquals(30, out.getHeight());
    // Pixel (2,2) lies outside the red square, so it must be fully transparent; (15,10) lies
    // inside it and must stay opaque red.
    assertEquals(0, Color.alpha(out.getPixel(2, 2)));
    assertEquals(Color.RED, out.getPixel(15, 10));
  }

  @Test
  public void plainImageHasNoSubject() {
    call("segment", png(false));
    // A plain white image must produce a single NO_SUBJECT error and no success.
    assertEquals(Arrays.asList(Arrays.asList("NO_SUBJECT", "未识别到图片主体")), answers);
  }

  @Test
  public void missingModuleInstallsThenSegmentsOrFailsOnce() {
    e4.e_2.installed = false;
    call("checkModule", null);
    call("segment", png(true));
    call("checkModule", null);
    // The first checkModule reports false, the segment call still succeeds, and a later
    // checkModule reports true.
    assertEquals(Arrays.asList("success", false), answers.get(0));
    assertEquals("success", answers.get(1).get(0));
    assertEquals(Arrays.asList("success", true), answers.get(2));

    answers.clear();
    e4.e_2.installed = false;
    // With download set to 1, the segment call must end in exactly one SEGMENT_FAILED error.
    e4.e_2.download = 1;
    call("segment", png(true));
    assertEquals(Arrays.asList(Arrays.asList("SEGMENT_FAILED", "识别模块未就绪，请检查网络后重试")), answers);
  }

  @Test
  public void segmenterFailureAndTimeoutAnswerSegmentFailedOnce() {
    // Closing the segmenter first makes segment fail with the segmenter's own message as the error
    // message.
    plugin.segmenter.close();
    call("segment", png(true));
    assertEquals(Arrays.asList(Arrays.asList("SEGMENT_FAILED", "segmenter is closed")), answers);

    answers.clear();
    e4.e_2.installed = false;
    // With download set to 2, the expected single reply is the timeout error, which only arrives
    // because call idles for TIMEOUT_MS.
    e4.e_2.download = 2;
    call("segment", png(true));
    assertEquals(Arrays.asList(Arrays.asList("SEGMENT_FAILED", "识别超时，请重试")), answers);
  }

  @Test
  public void cameraSessionOpensWithItsSurfacesAndFormatsAreFilteredByViewport() throws Exception {
    CameraManager manager = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
    shadowOf(manager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
    CameraDevice[] device = new CameraDevice[1];
    Handler handler = new Handler(Looper.getMainLooper());
    manager.openCamera("0", new CameraDevice.StateCallback() {
      @Override public void onOpened(CameraDevice camera) { device[0] = camera; }
      @Override public void onDisconnected(CameraDevice camera) { }
      @Override public void onError(CameraDevice camera, int error) { }
    }, handler);
    shadowOf(Looper.getMainLooper()).idle();
    v.F0 session = new v.F0(new v.w0_2(), handler);
    I.e0_2 surface = new I.e0_2();
    ListenableFuture<Object> opened = new CameraSessionOpener(session, device[0], new x.s_2(new ArrayList<>(), session), Arrays.asList(surface)).apply(null);
    shadowOf(Looper.getMainLooper()).idle();
    assertNotNull(opened.get());
    // I.e0_2.d adds one to a and b takes one away, so 1 means the surface was taken once and not
    // released after a successful open.
    assertEquals(1, surface.a);
    assertTrue(session.b.g().contains(session));

    // A closed surface fails the open: the ones taken before it are let go, the session leaves the repository.
    v.F0 failing = new v.F0(session.b, handler);
    I.e0_2 taken = new I.e0_2();
    I.e0_2 closed = new I.e0_2();
    // A closed surface throws d0_2 from d, so taking it fails partway through the list.
    closed.c = true;
    ListenableFuture<Object> failed = new CameraSessionOpener(failing, device[0], new x.s_2(new ArrayList<>(), failing), Arrays.asList(taken, closed)).apply(null);
    assertTrue(failed.isDone());
    // taken was taken before closed failed; a back at 0 shows it was released again.
    assertEquals(0, taken.a);
    assertFalse(session.b.g().contains(failing));

    // The formats 1920x1080, 1280x720, 640x360 and an unknown -1x-1 are checked against a 1280x720
    // viewport: the larger one and the unknown size are expected outside it, the equal and the
    // smaller one inside.
    ImmutableList<Object> infos = new CameraSessionOpener(new q1.j_2(1280, 720, true), "und", new int[] {0}, null)
        .b(0, new Q0.V_2(new Q0.p_2(1920, 1080), new Q0.p_2(1280, 720), new Q0.p_2(640, 360), new Q0.p_2(-1, -1)), new int[4]);
    boolean[] fits = new boolean[infos.size()];
    for (int i = 0; i < fits.length; i++) fits[i] = ((q1.o_2) infos.get(i)).withinViewport;
    assertArrayEquals(new boolean[] {false, true, true, false}, fits);
  }
}
