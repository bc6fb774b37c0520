package app.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.util.Size;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.camera.core.internal.compat.quirk.IncorrectJpegMetadataQuirk;

import com.android.billingclient.api.ProxyBillingActivityV2;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.xiaomi.push.service.XMPushService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.camera.ImageEncodeException;
import app.camera.ImageProxy;
import app.capture.ImageRequest;
import app.clock.ClockState;
import app.concurrent.Completer;
import app.crypto.ProviderKeyFactory;
import app.exif.ExifReader;
import app.imaging.ImageSession;
import app.imaging.ProcessedImage;
import app.loader.FetcherFactory;
import app.loader.ResourceLoader;
import app.menus.MenuBuilder;
import app.obvilix.ParamsMap;
import app.obvilix.PushEnvelope;
import app.playback.ClockSync;
import app.pool.PoolEntry;
import app.quirks.ComponentRegistry;
import app.recycler.RecyclerLayoutManager;
import app.recycler.RecyclerLayoutParams;
import app.result.BillingResult;
import app.session.SessionLoader;
import app.text.TextViewHelper;
import app.widget.ToolbarHolder;
import inputcontent.ContentInfoSource;
import app.window.ToolbarWindow;

@RunWith(RobolectricTestRunner.class)
public class TaggedAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static ImageRequest request(ImageProxy image, int format, ExifReader exif) {
        return new ImageRequest(new ProcessedImage(image, exif, format, new Size(16, 16), new Rect(4, 2, 12, 10), 90, new Matrix(), null), 90);
    }

    private static ImageProxy.PlaneProxy plane(int size, int rowStride) {
        return new ImageProxy.PlaneProxy(ByteBuffer.allocate(size), rowStride, 1);
    }

    private static ImageProxy yuv(int side) {
        return new ImageProxy(plane(side * side, side), plane(side * side / 4, side / 2), plane(side * side / 4, side / 2));
    }

    private static ImageProxy jpeg(byte[] bytes) {
        return new ImageProxy(new ImageProxy.PlaneProxy(ByteBuffer.wrap(bytes), 0, 1));
    }

    private static byte[] data(TaggedAdapter adapter, ImageRequest request) throws Exception {
        return (byte[]) ((ProcessedImage) adapter.convert(request)).data;
    }

    @Test
    public void capturedImagesBecomeJpegAndAlwaysClose() throws Exception {
        TaggedAdapter plain = new TaggedAdapter(new ComponentRegistry(Collections.emptyList()), 0);
        ImageProxy yuv = yuv(16);
        ProcessedImage out = (ProcessedImage) plain.convert(request(yuv, 35, null));
        assertTrue(yuv.closed);
        assertEquals(256, out.format);
        assertEquals(new Size(8, 8), out.size);
        assertEquals(6, out.exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        // A crop outside the image fails encoding (code 1), an unknown format throws: both close it
        ImageProxy small = yuv(2);
        assertEquals(1, assertThrows(ImageEncodeException.class, () -> plain.convert(request(small, 35, null))).code);
        ImageProxy other = jpeg(new byte[4]);
        assertThrows(IllegalArgumentException.class, () -> plain.convert(request(other, 17, out.exif)));
        assertTrue(small.closed && other.closed);
        // The quirk drops bytes before the real SOI
        byte[] raw = {-1, -40, 0, 0, -1, -40, -1, -39};
        TaggedAdapter quirky = new TaggedAdapter(new ComponentRegistry(Arrays.asList(new IncorrectJpegMetadataQuirk())), 0);
        assertArrayEquals(new byte[]{-1, -40, -1, -39}, data(quirky, request(jpeg(raw), 256, out.exif)));
        assertArrayEquals(raw, data(plain, request(jpeg(raw), 4101, out.exif)));
        byte[] noSoi = {-1, -40, 0, -1};
        assertArrayEquals(noSoi, data(quirky, request(jpeg(noSoi), 256, out.exif)));
    }

    @Test
    public void subTagsStatusSerializesUnderItsKeys() throws Exception {
        SubTagsStatus status = new SubTagsStatus("200", "ok", "pid", Arrays.asList(new SubTagsStatus.Tag(3, "vip")));
        TaggedAdapter adapter = new TaggedAdapter(0, status);
        JSONObject json = new JSONObject(adapter.serializeSubTagsStatus());
        assertEquals("pid", json.getString("push_id"));
        assertEquals("vip", json.getJSONArray("tag_list").getJSONObject(0).getString("tag_name"));
        assertEquals("extra_app_push_sub_tags_status", adapter.getExtraKey());
        assertEquals("sub_tags_status", adapter.getStatusKey());
        assertSame(status, adapter.getPushStatus());
        assertSame(status, adapter.create(null));
        JSONObject bare = new JSONObject(new TaggedAdapter(0, new SubTagsStatus("1", "", "", new ArrayList<>())).serializeSubTagsStatus());
        assertFalse(bare.has("push_id"));
        assertEquals(0, bare.getJSONArray("tag_list").length());
    }

    public static class MenuActivity extends Activity {
        int opened;
        int closed;

        @Override
        public boolean onMenuOpened(int featureId, Menu menu) {
            opened = featureId;
            return true;
        }

        @Override
        public void onPanelClosed(int featureId, Menu menu) {
            closed = featureId;
        }
    }

    @Test
    public void toolbarMenusReachTheirOwners() {
        MenuBuilder menu = new MenuBuilder(context);
        MenuItem item = menu.add(0, 7, 0, "Edit");
        ActionMenuView view = new ActionMenuView();
        TaggedAdapter onView = new TaggedAdapter(0, view);
        assertFalse(onView.onMenuItemSelected(menu, item));
        Toolbar toolbar = new Toolbar();
        toolbar.G = picked -> picked.getItemId() == 7;
        view.z = new ToolbarHolder(toolbar);
        assertTrue(onView.onMenuItemSelected(menu, item));
        MenuBuilder[] changed = new MenuBuilder[1];
        view.u = m -> changed[0] = m;
        onView.onMenuItemsChanged(menu);
        assertSame(menu, changed[0]);
        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        TaggedAdapter onWindow = new TaggedAdapter(0, new ToolbarWindow(activity.getWindow()));
        assertTrue(onWindow.onMenuOpened(menu));
        onWindow.onMenuClosed(menu, true);
        assertEquals(108, activity.opened);
        assertEquals(108, activity.closed);
    }

    @Test
    public void listBoundsCountPaddingMarginsInsets() {
        FrameLayout parent = new FrameLayout(context);
        parent.setPadding(5, 0, 7, 0);
        View child = new View(context);
        parent.addView(child);
        parent.layout(0, 0, 100, 50);
        RecyclerLayoutParams params = new RecyclerLayoutParams(160, 10);
        params.leftMargin = params.rightMargin = 12;
        params.insets.set(8, 0, 8, 0);
        child.setLayoutParams(params);
        child.layout(40, 0, 200, 10);
        TaggedAdapter adapter = new TaggedAdapter(0, new RecyclerLayoutManager(parent));
        assertEquals(5, adapter.getItemCount());
        assertEquals(93, adapter.getAvailableWidth());
        assertSame(child, adapter.getChildAt(0));
        assertEquals(20, adapter.getViewLeftMargin(child));
        assertEquals(220, adapter.getViewRightMargin(child));
    }

    @Test
    public void loadersByTagAndTheirFetchers() throws Exception {
        TaggedAdapter assets = new TaggedAdapter(18, context.getAssets());
        assertSame(assets, ((ResourceLoader) assets.createLoader(null)).fetchers);
        assertSame(context.getResources(), ((ResourceLoader) new TaggedAdapter(19, context.getResources()).createLoader(null)).resources);
        TaggedAdapter content = new TaggedAdapter(20, context.getContentResolver());
        assertSame(content, ((FetcherFactory) content.createLoader(null)).fetchers);
        TaggedAdapter urls = new TaggedAdapter(21);
        assertSame(urls.target, ((SessionLoader) urls.createLoader(null)).modelCache);
        File file = File.createTempFile("tagged", ".txt");
        Files.write(file.toPath(), "hi".getBytes());
        try (InputStream in = (InputStream) content.createContentFetcher(Uri.fromFile(file)).loadData()) {
            assertEquals('h', in.read());
        }
        assertThrows(IOException.class, () -> assets.createAssetFetcher(context.getAssets(), "missing.txt").loadData());
    }

    @Test
    public void clockTakesTheSyncedOffsetOrUnset() {
        ClockSync clock = new ClockSync();
        ClockState.initialized = true;
        ClockState.offset = 5000;
        new TaggedAdapter(0, clock).syncStartTime();
        assertEquals(SystemClock.elapsedRealtime() + 5000, clock.nowMs);
        ClockState.initialized = false;
        new TaggedAdapter(0, clock).syncStartTime();
        assertEquals(-9223372036854775807L, clock.timeOffset);
    }

    @Test
    public void firstWorkingSecurityProvider() throws Exception {
        Provider gms = new Provider("GmsCore_OpenSSL", 1.0, "") { };
        Provider android = new Provider("AndroidOpenSSL", 1.0, "") { };
        Security.addProvider(gms);
        Security.addProvider(android);
        try {
            GeneralSecurityException first = new GeneralSecurityException("gms");
            ProviderKeyFactory gmsFails = (name, p) -> {
                if (p == gms) throw first;
                return name + "@" + p.getName();
            };
            assertEquals("AES@AndroidOpenSSL", new TaggedAdapter(0, gmsFails).getSecurityProvider("AES"));
            ProviderKeyFactory allFail = (name, p) -> {
                throw p == gms ? first : new GeneralSecurityException("other");
            };
            assertSame(first, assertThrows(GeneralSecurityException.class, () -> new TaggedAdapter(0, allFail).getSecurityProvider("AES")).getCause());
        } finally {
            Security.removeProvider("GmsCore_OpenSSL");
            Security.removeProvider("AndroidOpenSSL");
        }
    }

    @Test
    public void recycledEntriesAreClearedAndPooled() {
        TaggedAdapter pool = new TaggedAdapter(26);
        PoolEntry entry = new PoolEntry();
        entry.key = "k";
        entry.value = "v";
        pool.recycle(entry);
        assertNull(entry.key);
        assertNull(entry.value);
        assertSame(entry, ((ArrayDeque<?>) pool.target).peek());
    }

    @Test
    public void callbacksCompleteOrReleaseSession() throws Exception {
        Completer done = new Completer();
        new TaggedAdapter(5, done).onSuccess("v");
        assertEquals("v", done.future.get());
        Completer failed = new Completer();
        new TaggedAdapter(5, failed).onFailure(new IllegalStateException("x"));
        assertTrue(assertThrows(ExecutionException.class, failed.future::get).getCause() instanceof IllegalStateException);
        Surface surface = new Surface(new SurfaceTexture(0));
        ImageSession session = new ImageSession(surface);
        TaggedAdapter encoder = new TaggedAdapter(0, session);
        encoder.onFailure(new RuntimeException("config"));
        assertFalse(surface.isValid());
        assertThrows(ClassCastException.class, () -> encoder.onSuccess("not a value"));
    }

    @Test
    public void offerResultReachesReceiverAndFinishes() {
        int[] code = {-99};
        Bundle[] extras = new Bundle[1];
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                code[0] = resultCode;
                extras[0] = resultData;
            }
        };
        ProxyBillingActivityV2 activity = Robolectric.buildActivity(ProxyBillingActivityV2.class).create().get();
        activity.f = receiver;
        new TaggedAdapter(0, activity).handleOfferResult(new BillingResult(0, new Intent().putExtra("RESPONSE_CODE", 1)));
        assertEquals(1, code[0]);
        assertEquals(134, extras[0].getInt("INTERNAL_LOG_ERROR_REASON"));
        assertTrue(activity.isFinishing());
        new TaggedAdapter(0, activity).handleOfferResult(new BillingResult(-1, null));
        assertEquals(6, code[0]);
        assertNull(extras[0]);
    }

    @Test
    public void pushMessagesSchedulePingsWhenReady() {
        XMPushService service = Robolectric.buildService(XMPushService.class).create().get();
        TaggedAdapter adapter = new TaggedAdapter(0, service);
        adapter.handlePushMessage(new PushEnvelope(new PushEnvelope.Packet(0, "PING")));
        service.ready = true;
        adapter.handlePushMessage(new PushEnvelope(new PushEnvelope.Packet(0, "PING")));
        adapter.handlePushMessage(new PushEnvelope(new PushEnvelope.Packet(1, "PING")));
        adapter.handlePushMessage(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(2, 0, 0), service.pings);
    }

    @Test
    public void snapshotsAndHolders() {
        HashSet<String> set = new HashSet<>(Collections.singleton("a"));
        TaggedAdapter fromSet = new TaggedAdapter(set);
        set.add("b");
        ((List<Object>) fromSet.target).add("c");
        assertEquals(Arrays.asList("a", "c"), fromSet.target);
        ParamsMap params = new ParamsMap();
        params.values.put("k", 1);
        Map<?, ?> snapshot = (Map<?, ?>) new TaggedAdapter(params).target;
        params.values.put("k", 2);
        assertEquals(1, snapshot.get("k"));
        assertThrows(UnsupportedOperationException.class, snapshot::clear);
        assertTrue(new TaggedAdapter(14).target instanceof HashMap);
        assertEquals(0, ((AtomicInteger) new TaggedAdapter(3).target).get());
        TextView text = new TextView(context);
        assertSame(text, ((TextViewHelper) new TaggedAdapter(text).target).view);
        Uri uri = Uri.parse("content://notes/1");
        ClipDescription description = new ClipDescription("img", new String[]{"image/png"});
        ContentInfoSource info = (ContentInfoSource) new TaggedAdapter(uri, description, null).target;
        assertSame(description, info.getDescription());
        assertEquals(uri, info.getUri());
    }
}
