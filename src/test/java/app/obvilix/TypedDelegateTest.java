/*
 * Exercises TypedDelegate, a single class whose constructor arguments, usually an int selector
 * plus a payload object, decide which role it plays, from header store and bit set to stream
 * reader, codec adapter, future callback, config builder, loader factory and layout helper. Each
 * test builds fresh instances and checks either return values or the public payload field. The
 * tests share nothing but the application context, so they can run in any order.
 */
package app.obvilix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowStatFs;

import appcompat.Panel;
import appcompat.PanelState;
import camera.Builder;
import camera.Surface;
import camera.StreamMode;
import collect.ValueStore;
import concurrent.Settable;
import datastore.DataState;
import datastore.ErrorState;
import datastore.FinalState;
import datastore.Idle;
import inject.Holder;
import layout.Container;
import layout.Params;
import loader.Delegate;
import loader.Factory;
import loader.Timeout;
import loader.Wrapper;
import menu.MenuItem;
import runtime.ServiceRunner;
import sharing.Target;
import sharing.TargetConfig;
import stream.EofException;
import support.Product;
import target.Defaults;
import video.OutputOptions;

import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;

@RunWith(RobolectricTestRunner.class)
public class TypedDelegateTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void requestHeadersNormaliseTrimAndAppend() {
        // The constructor already puts User-Agent and a CSeq of "2" into the store, so added
        // headers follow those keys and an added CSeq value is appended after "2".
        TypedDelegate headers = new TypedDelegate(2, "UA/1", null);
        // Names are matched without regard to case and rewritten, so "cseq" becomes "CSeq"; values
        // are trimmed ("  3 " to "3"), and a line without a colon adds nothing.
        headers.addHeaders(Arrays.asList("cseq:  3 ", "Range: npt=0:10", "no colon"));
        // The store sits two levels down: this delegate's payload is another delegate whose
        // payload is the ValueStore.
        ValueStore store = (ValueStore) ((TypedDelegate) headers.payload).payload;
        assertEquals(Arrays.asList("User-Agent", "CSeq", "Range"), new ArrayList<>(store.keySet()));
        assertEquals(Arrays.asList("2", "3"), store.get("CSeq"));
        assertEquals(Collections.singletonList("npt=0:10"), store.get("Range"));
    }

    @Test
    public void flagSinkOnlySets() {
        TypedDelegate flags = new TypedDelegate(8);
        // Passing false never clears or adds a bit: 3 stays set after applyFlag(3, false) and 5 is
        // never added, leaving "{3}".
        flags.applyFlag(3, true);
        flags.applyFlag(3, false);
        flags.applyFlag(5, false);
        assertEquals("{3}", flags.payload.toString());
    }

    @Test
    public void outputStorageReadsFolderOrReportsUnlimited() {
        File dir = new File(context.getCacheDir(), "out");
        // Registers 100 total, 20 free and 10 available blocks for the folder; the expected size
        // uses the available count, 10 times BLOCK_SIZE.
        ShadowStatFs.registerStats(dir, 100, 20, 10);
        assertEquals(10L * ShadowStatFs.BLOCK_SIZE, new TypedDelegate(new OutputOptions(new File(dir, "a.mp4"))).getAvailableBytes());
        // A bare file name has no parent folder, and the delegate then reports Long.MAX_VALUE as
        // unlimited space.
        assertEquals(Long.MAX_VALUE, new TypedDelegate(new OutputOptions(new File("a.mp4"))).getAvailableBytes());
    }

    @Test
    public void dataStoreStateRules() {
        TypedDelegate store = new TypedDelegate(3);
        assertSame(Idle.INSTANCE, store.getCurrentState());
        // A data state of version 2 replaces the state after an error of version 1; a second data
        // state with the same version 2 is ignored, and once a final state is set even version 9
        // is refused.
        store.tryUpdate(new ErrorState(new Exception(), 1));
        DataState v2 = new DataState("a", 2);
        store.tryUpdate(v2);
        assertSame(v2, store.getCurrentState());
        store.tryUpdate(new DataState("b", 2));
        assertSame(v2, store.getCurrentState());
        FinalState closed = new FinalState(new Exception());
        store.tryUpdate(closed);
        store.tryUpdate(new DataState("c", 9));
        assertSame(closed, store.getCurrentState());
    }

    @Test
    public void productListRules() {
        TypedDelegate params = new TypedDelegate(0, false);
        // An empty list is rejected, as is a list mixing "inapp" with "subs"; "subs" together with
        // "play_pass_subs" is accepted and kept as the payload unchanged.
        assertThrows(IllegalArgumentException.class, () -> params.setProductList(new ArrayList()));
        assertThrows(IllegalArgumentException.class, () -> params.setProductList(Arrays.asList(new Product("a", "inapp"), new Product("b", "subs"))));
        List ok = Arrays.asList(new Product("a", "subs"), new Product("p", "play_pass_subs"));
        params.setProductList(ok);
        assertEquals(ok, params.payload);
    }

    @Test
    public void panelMenusCloseAndOpen() {
        List<String> calls = new ArrayList<>();
        Window window = Robolectric.buildActivity(Activity.class).create().get().getWindow();
        // The proxy callback logs each call as method name plus first argument and answers false
        // for boolean methods, so only calls the presenter forwards appear in the log.
        window.setCallback((Window.Callback) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{Window.Callback.class},
                (p, m, a) -> { calls.add(m.getName() + " " + a[0]); return m.getReturnType() == boolean.class ? false : null; }));
        MenuItem root = new MenuItem(context, null);
        Panel panel = new Panel(0, root);
        // Marking the panel open lets the later close be seen through isOpen turning false.
        panel.isOpen = true;
        TypedDelegate presenter = new TypedDelegate(0, new PanelState(window, new Panel[]{null, panel}, true));
        // Opening the root menu returns true and forwards one onMenuOpened with feature 108;
        // opening a submenu adds no further onMenuOpened call.
        assertTrue(presenter.onMenuOpened(root));
        presenter.onMenuOpened(new MenuItem(context, root));
        // Updating state with a submenu of the root closes the root's panel, logging onPanelClosed
        // with the 0 the panel was built with.
        presenter.updateMenuState(new MenuItem(context, root), false);
        assertEquals(Arrays.asList("onMenuOpened 108", "onPanelClosed 0"), calls);
        assertFalse(panel.isOpen);
    }

    @Test
    public void streamReads() throws Exception {
        // One byte is skipped, 0x12 0x34 is read big-endian as 0x1234, and 0xff is read unsigned
        // as 255, leaving only 7 and 8.
        TypedDelegate reader = new TypedDelegate(0, new ByteArrayInputStream(new byte[]{1, 0x12, 0x34, (byte) 0xff, 7, 8}));
        assertEquals(1, reader.skip(1));
        assertEquals(0x1234, reader.readU16());
        assertEquals(255, reader.readU8());
        byte[] buf = new byte[4];
        // readFully asks for 4 bytes but returns the 2 left; at the end skip returns 0, and reads
        // that need a byte throw EofException.
        assertEquals(2, reader.readFully(buf, 4));
        assertEquals(0, reader.skip(10));
        assertThrows(EofException.class, reader::readU8);
        assertThrows(EofException.class, () -> reader.readFully(buf, 4));
    }

    @Test
    public void codecAdapterQueuesInput() throws Exception {
        // The fake decoder copies input to output unchanged, so the output's size and timestamp
        // show what queueInput passed to the codec.
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
        MediaCodec codec = MediaCodec.createDecoderByType("audio/raw");
        codec.configure(MediaFormat.createAudioFormat("audio/raw", 44100, 1), null, null, 0);
        TypedDelegate adapter = new TypedDelegate(0, codec);
        codec.start();
        adapter.start();
        adapter.setParameters(new Bundle());
        int index = codec.dequeueInputBuffer(0);
        codec.getInputBuffer(index).put(new byte[]{1, 2, 3});
        adapter.queueInput(index, 3, 1000L, 0);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int out = codec.dequeueOutputBuffer(info, 0);
        // The first dequeue may only report a format change, in which case a second dequeue yields
        // the buffer index.
        assertTrue((out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED ? codec.dequeueOutputBuffer(info, 0) : out) >= 0);
        assertEquals(3, info.size);
        assertEquals(1000L, info.presentationTimeUs);
    }

    @Test
    public void futuresCallbacks() throws Exception {
        Settable timedOut = new Settable();
        // A type 1 delegate passes a TimeoutException on as the future's failure, completes it
        // with an empty list for any other failure, and sets the given list on success.
        new TypedDelegate(1, timedOut).onFailure(new TimeoutException());
        assertTrue(assertThrows(ExecutionException.class, timedOut::get).getCause() instanceof TimeoutException);
        Settable failed = new Settable();
        new TypedDelegate(1, failed).onFailure(new RuntimeException());
        assertEquals(Collections.emptyList(), failed.get());
        Settable ok = new Settable();
        new TypedDelegate(1, ok).onSuccess(Arrays.asList(1, 2));
        assertEquals(Arrays.asList(1, 2), ok.get());
        boolean[] closed = {false};
        // A type 2 delegate closes its Closeable when told of a failure.
        new TypedDelegate(2, (java.io.Closeable) () -> closed[0] = true).onFailure(new Exception());
        assertTrue(closed[0]);
        TypedDelegate resolver = new TypedDelegate(1, new futures.Future());
        resolver.setFuture(ok);
        // A future can be given only once; the second setFuture throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> resolver.setFuture(ok));
    }

    @Test
    public void streamSharingConfig() {
        TypedDelegate config = new TypedDelegate(new Builder());
        // Without a preset name, the config gets STREAM_SHARING as capture type and a default
        // target name that starts with the target class name and a dash.
        assertSame(StreamMode.STREAM_SHARING, config.getConfig().retrieve(Surface.CAPTURE_TYPE, null));
        assertTrue(((String) config.getConfig().retrieve(Defaults.TARGET_NAME, null)).startsWith("sharing.Target-"));
        Surface built = config.buildConfig();
        // The built config records Target as its target class.
        assertSame(Target.class, ((TargetConfig) built).config.retrieve(Defaults.TARGET_CLASS, null));
        Builder named = new Builder();
        named.insert(Defaults.TARGET_NAME, "mine");
        // A name already in the builder is kept rather than replaced by the default.
        assertEquals("mine", new TypedDelegate(named).getConfig().retrieve(Defaults.TARGET_NAME, null));
        Builder other = new Builder();
        other.insert(Defaults.TARGET_CLASS, String.class);
        // A builder preset with a different target class is rejected when the delegate is
        // constructed.
        assertThrows(IllegalArgumentException.class, () -> new TypedDelegate(other));
    }

    @Test
    public void loadersOpenAndFetch() throws Exception {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = Uri.parse("content://test/item");
        shadowOf(resolver).registerInputStream(uri, new ByteArrayInputStream(new byte[]{9}));
        TypedDelegate factory = new TypedDelegate(3, resolver);
        // A type 3 delegate opens loaders that dispatch back to itself and fetch streams through
        // the content resolver, returning the registered single byte 9.
        assertSame(factory, ((Delegate) factory.open(new loader.Request())).dispatcher);
        assertEquals(9, ((InputStream) factory.createFetcher(uri).loadData()).read());
        TypedDelegate wrapped = new TypedDelegate(19);
        // A type 19 delegate holds a Factory of kind 7 and wraps that same factory on open; a type
        // 20 delegate carries a 500 ms timeout.
        assertSame(wrapped.payload, ((Wrapper) wrapped.open(null)).factory);
        assertEquals(7, ((Factory) wrapped.payload).kind);
        assertEquals(500L, ((Timeout) new TypedDelegate(20).payload).millis);
    }

    @Test
    public void subAliasStatusSerializes() throws Exception {
        // The third argument becomes push_id and is left out of the JSON when empty; code and
        // alias are written in both cases shown.
        TypedDelegate status = new TypedDelegate(0, new SubAliasStatus("200", "ok", "", "me"));
        JSONObject json = new JSONObject(status.serialize());
        assertEquals("200", json.getString("code"));
        assertEquals("me", json.getString("alias"));
        assertFalse(json.has("push_id"));
        assertEquals("p1", new JSONObject(new TypedDelegate(0, new SubAliasStatus("200", "ok", "p1", "me")).serialize()).getString("push_id"));
        assertEquals("sub_alias_status", status.getKey());
        assertEquals("extra_app_push_sub_alias_status", status.getExtraKey());
        assertSame(status.payload, status.getStatus());
    }

    @Test
    public void providers() {
        // A delegate built from a context provides the package name, type 5 with a holder provides
        // a ServiceRunner on that same context, and getInstance returns one shared object.
        assertEquals(context.getPackageName(), new TypedDelegate(context).get());
        assertSame(context, ((ServiceRunner) new TypedDelegate(5, new Holder(context)).get()).context);
        assertSame(TypedDelegate.getInstance(), TypedDelegate.getInstance());
    }

    @Test
    public void layoutAndEventLists() {
        Container container = new Container(context);
        container.height = 500;
        container.setPadding(0, 10, 0, 30);
        View child = new View(context);
        container.addView(child);
        Params params = new Params(10, 10);
        params.topMargin = 4;
        params.bottomMargin = 12;
        params.decorInsets.set(0, 2, 0, 8);
        View item = new View(context);
        item.setLayoutParams(params);
        item.layout(0, 50, 10, 200);
        TypedDelegate list = new TypedDelegate(29);
        TypedDelegate layout = new TypedDelegate(0, container);
        assertSame(child, layout.getChildAt(0));
        assertEquals(10, layout.getCount());
        // The container's height of 500 minus top padding 10 and bottom padding 30 leaves 470.
        assertEquals(470, layout.getRemaining());
        // The top offset is item top 50 minus top margin 4 and decor inset 2, which gives 44; the
        // bottom offset is bottom 200 plus margin 12 and inset 8, which gives 220.
        assertEquals(44, layout.getTopOffset(item));
        assertEquals(220, layout.getBottomOffset(item));
        // A type 29 delegate holds one event at position 0, so position 1 throws; result code 5
        // maps to -1 and -5 to 0, and getItems gives the payload for 0 and an empty list for -1.
        assertEquals(1, list.getEventCount());
        assertEquals(0L, list.getPosition(0));
        assertThrows(IllegalArgumentException.class, () -> list.getPosition(1));
        assertEquals(-1, list.getResultCode(5));
        assertEquals(0, list.getResultCode(-5));
        assertSame(list.payload, list.getItems(0));
        assertEquals(Collections.emptyList(), list.getItems(-1));
    }
}
