/*
 * Packs many small adapters into one class: an int type and a single payload object decide which
 * of its interface methods make sense. Each method casts payload to what it needs, so a method
 * called on an instance built for another purpose fails on the cast or on a null payload.
 * Constructors fix the payload, either given directly or built from the type code. onFailure,
 * onSuccess, get and open also branch on the type. Header building chains two instances, and
 * getCurrentState and tryUpdate share an UpstreamFlow state slot updated by compare-and-set.
 */
package app.obvilix;

import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Bundle;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.google.common.base.Supplier;
import com.google.common.util.concurrent.FutureCallback;
import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.platform.message.BasicPushStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

import kotlin.NoWhenBranchMatchedException;

import app.flowimpl.UpstreamFlow;
import appcompat.Panel;
import appcompat.PanelState;
import camera.Builder;
import camera.Option;
import camera.OptionsSnapshot;
import camera.SessionConfig;
import camera.StreamMode;
import camera.Surface;
import checks.Assertions;
import checks.Preconditions;
import codec.Sized;
import collect.EntryChecks;
import collect.SeqBuilder;
import collect.ValueBucket;
import collect.ValueStore;
import concurrent.Settable;
import datastore.DataState;
import datastore.ErrorState;
import datastore.FinalState;
import datastore.Idle;
import datastore.State;
import decoder.Buffer;
import flags.Sink;
import flowsymbols.NullSymbol;
import futures.Future;
import futures.Listener;
import headers.HeaderNames;
import holders.XHolder;
import inject.Holder;
import inject.Provider;
import intrinsic.NullChecks;
import layout.Container;
import layout.LayoutContainer;
import layout.Params;
import lifecycle.Lifecycle;
import loader.Delegate;
import loader.Dispatcher;
import loader.Factory;
import loader.Loader;
import loader.Request;
import loader.RequestFactory;
import loader.Timeout;
import loader.Wrapper;
import logging.Logger;
import lookup.Lookup;
import media.MediaUtil;
import menu.MenuItem;
import menu.MenuPresenter;
import reader.BinaryReader;
import runtime.ServiceRunner;
import sharing.Target;
import sharing.TargetConfig;
import stream.EofException;
import stream.Stream;
import support.Product;
import target.Defaults;
import video.OutputOptions;

import org.json.JSONException;
import org.json.JSONObject;

public class TypedDelegate implements Listener, Provider, FutureCallback, Lifecycle, BinaryReader, SessionConfig, RequestFactory, Dispatcher, Stream, Sized, MenuPresenter, LayoutContainer, Lookup {
    /**
     * Lazily created by getInstance; volatile so the unlocked first read sees a fully built
     * object.
     */
    public static volatile TypedDelegate instance;

    /**
     * Chosen at construction; the int constructor picks the payload from it, and onFailure,
     * onSuccess, get and open branch on it.
     */
    public int type;
    /**
     * Backing object each method casts to its own type, e.g. a MediaCodec for the queue methods or
     * an InputStream for the readers.
     */
    public Object payload;

    public TypedDelegate(int type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    public static TypedDelegate getInstance() {
        // The second null test inside the lock stops two threads that both saw null from creating
        // two instances.
        if (instance == null) {
            synchronized (TypedDelegate.class) {
                if (instance == null) {
                    // The (int, boolean) constructor leaves payload null, so payload-casting
                    // methods on the shared instance get null.
                    instance = new TypedDelegate(0, false);
                }
            }
        }
        return instance;
    }

    public void addHeader(String headerName, String headerValue) {
        // Headers live one level down: payload is a delegate, built by type 27, whose own payload
        // is the ValueStore, created on first use.
        TypedDelegate typedDelegate = (TypedDelegate) this.payload;
        String name = HeaderNames.normalize(headerName.trim());
        String value = headerValue.trim();
        EntryChecks.checkEntry(name, value);
        ValueStore store = (ValueStore) typedDelegate.payload;
        if (store == null) {
            store = ValueStore.create();
            typedDelegate.payload = store;
        }
        ValueBucket bucket = (ValueBucket) store.get(name);
        // First value for a name creates a bucket sized for 4 and stores it under the name; later
        // values for that name join the same bucket.
        if (bucket == null) {
            EntryChecks.checkNonnegative(4, "expectedSize");
            bucket = new SeqBuilder(4);
            ValueStore store2 = (ValueStore) typedDelegate.payload;
            if (store2 == null) {
                store2 = ValueStore.create();
                typedDelegate.payload = store2;
            }
            store2.put(name, bucket);
        }
        bucket.add(value);
    }

    public void addHeaders(List list) {
        for (int i = 0; i < list.size(); i++) {
            String line = (String) list.get(i);
            String deviceInfo = MediaUtil.DEVICE_INFO;
            // Splits at the first colon plus one optional space, limit 2: "CSeq: 5" gives "CSeq"
            // and "5", "a:b:c" gives "a" and "b:c"; a line without a colon is skipped.
            String[] keyValue = line.split(":\\s?", 2);
            if (keyValue.length == 2) {
                addHeader(keyValue[0], keyValue[1]);
            }
        }
    }

    public void applyFlag(int flag, boolean enabled) {
        Sink sink = (Sink) this.payload;
        // Only sets; false leaves flags already in the sink untouched.
        if (enabled) {
            sink.set(flag);
        }
    }

    public long getAvailableBytes() {
        OutputOptions options = (OutputOptions) this.payload;
        try {
            // A null payload also fails this test, and the AssertionError is an Error, so the
            // RuntimeException catch below does not take it.
            if (!(options instanceof OutputOptions)) {
                throw new AssertionError("Unknown OutputOptions: " + options);
            }
            // Space is measured on the directory holding the output file.
            File parentFile = options.settings.file.getParentFile();
            NullChecks.checkNotNull(parentFile);
            String path = parentFile.getPath();
            NullChecks.checkNotNullValue(path, "getPath(...)");
            return new StatFs(path).getAvailableBytes();
        } catch (RuntimeException e) {
            Logger.w("OutputStorageImpl", "Fail to access the available bytes.", e);
            return Long.MAX_VALUE;
        }
    }

    public State getCurrentState() {
        UpstreamFlow flow = (UpstreamFlow) this.payload;
        Object value = UpstreamFlow.STATE.get(flow);
        // The flow stores NullSymbol.NULL in place of null; the sentinel is mapped back here.
        return (State) (value == NullSymbol.NULL ? null : value);
    }

    public void setProductList(List list) {
        if (list == null || list.isEmpty()) {
            throw new IllegalArgumentException("Product list cannot be empty.");
        }
        HashSet set = new HashSet<>();
        for (Product product : (List<Product>) list) {
            // "play_pass_subs" entries are left out of the type count: ["subs", "play_pass_subs"]
            // passes, ["inapp", "subs"] throws.
            if (!"play_pass_subs".equals(product.productType)) {
                set.add(product.productType);
            }
        }
        if (set.size() > 1) {
            throw new IllegalArgumentException("All products should be of the same product type.");
        }
        payload = com.google.android.gms.internal.play_billing.t_2.s((List) list);
    }

    // Replaces the cached state unless the current one is final or holds a newer version.
    public void tryUpdate(State newState) {
        NullChecks.checkNotNullParameter(newState, "newState");
        UpstreamFlow flow = (UpstreamFlow) this.payload;
        Object current;
        Object next;
        // Compare-and-set loop: read, decide, and retry if another thread changed the state in
        // between.
        do {
            current = UpstreamFlow.STATE.get(flow);
            next = NullSymbol.NULL;
            if (current == next) {
                current = null;
            }
            State state = (State) current;
            // ErrorState and Idle are always replaced; a DataState only by a strictly newer
            // version (stored 3: new 5 replaces, new 3 keeps); a FinalState is kept; any other
            // state throws.
            if (state instanceof ErrorState ? false : !NullChecks.areEqual(state, Idle.INSTANCE)) {
                if (!(state instanceof DataState)) {
                    if (!(state instanceof FinalState)) {
                        throw new NoWhenBranchMatchedException();
                    }
                } else if (newState.version > state.version) {
                    state = newState;
                }
            } else {
                state = newState;
            }
            // The compare needs the raw stored value, so the unwrapped sentinel is put back; when
            // the current state is kept, that same object is written back.
            if (current == null) {
                current = next;
            }
            if (state != null) {
                next = state;
            }
        } while (!flow.compareAndSet(current, next));
    }

    @Override
    public void updateMenuState(MenuItem menuItem, boolean allMenusAreClosing) {
        Panel found = null;
        PanelState panelState = (PanelState) this.payload;
        MenuItem rootMenu = menuItem.getRootMenu();
        boolean isSubMenu = rootMenu != menuItem;
        // Panels match by identity of their menu against the root menu, so a submenu finds its
        // parent's panel; a null panels array counts as empty.
        MenuItem target = isSubMenu ? rootMenu : menuItem;

        for (Panel panel : panelState.panels != null ? panelState.panels : new Panel[0]) {
            if ((panel != null) && (panel.menu == target)) {
                found = panel;
                break;
            }
        }

        if (found != null) {
            // For a submenu the close callback gets the root menu and the panel closes with true
            // regardless of allMenusAreClosing; with no matching panel nothing happens.
            if (isSubMenu) {
                panelState.callOnPanelClosed(found.featureId, found, rootMenu);
                panelState.closePanel(found, true);
                return;
            }

            panelState.closePanel(found, allMenusAreClosing);
        }
    }

    public TypedDelegate(int type, boolean unused) {
        this.type = type;
    }

    public TypedDelegate(int type) {
        this.type = type;
        // 8 feeds applyFlag, 19 feeds open, 27 holds the nested header delegate, 29 the list
        // getItems returns; types without a case get an UpstreamFlow starting at Idle.
        switch (type) {
            case 8:
                this.payload = new Sink(1);
                return;
            case 19:
                this.payload = new Factory(7);
                return;
            case 20:
                this.payload = new Timeout(500L);
                return;
            case 27:
                this.payload = new TypedDelegate(1, false);
                return;
            case 29:
                this.payload = new ArrayList<>();
                return;
            default:
                this.payload = new UpstreamFlow(Idle.INSTANCE);
                return;
        }
    }

    public TypedDelegate(Context context) {
        this.type = 16;
        this.payload = new ContextHolder(context);
    }

    public TypedDelegate(OutputOptions options) {
        this.type = 18;
        NullChecks.checkNotNullParameter(options, "outputOptions");
        this.payload = options;
    }

    public TypedDelegate(Builder builder) {
        this.type = 13;
        this.payload = builder;
        Option targetClassOption = Defaults.TARGET_CLASS;
        Class cls = (Class) builder.retrieve(targetClassOption, null);
        // Accepts no class or Target itself, then forces stream sharing and sets the class even if
        // already present; any other class throws.
        if (cls == null || cls.equals(Target.class)) {
            builder.insert(Surface.CAPTURE_TYPE, StreamMode.STREAM_SHARING);
            builder.insert(targetClassOption, Target.class);
            Option option = Defaults.TARGET_NAME;
            // A name is generated only when none is set: Target's canonical name, a dash and a
            // random UUID.
            if (builder.retrieve(option, null) == null) {
                builder.insert(option, Target.class.getCanonicalName() + "-" + UUID.randomUUID());
            }
        } else {
            throw new IllegalArgumentException("Invalid target class configuration for " + this + ": " + cls);
        }
    }

    /**
     * CSeq comes from cSeq; a Session header is added only when session is non-null.
     */
    public TypedDelegate(int cSeq, String userAgent, String session) {
        // Type 27 supplies the nested delegate that addHeader stores into; User-Agent is added
        // first, then CSeq, then Session.
        this(27);
        addHeader("User-Agent", userAgent);
        addHeader("CSeq", String.valueOf(cSeq));
        if (session != null) {
            addHeader("Session", session);
        }
    }

    @Override
    public void flush() {
    }

    @Override
    public void shutdown() {
    }

    @Override
    public long skip(long count) throws IOException {
        InputStream stream = (InputStream) this.payload;
        if (count < 0) {
            return 0;
        }
        long remaining = count;
        while (remaining > 0) {
            // skip may return 0 before the end, so a single-byte read tells a stall from end of
            // stream; a byte read counts as one skipped.
            long skipped = stream.skip(remaining);
            if (skipped > 0) {
                remaining -= skipped;
            } else if (stream.read() == -1) {
                break;
            } else {
                remaining--;
            }
        }
        // Count 10 with 4 bytes left: skip 4, then skip 0 and read -1, so 4 is returned.
        return count - remaining;
    }

    @Override
    public int getEventCount() {
        return 1;
    }

    @Override
    public View getChildAt(int index) {
        return ((Container) this.payload).getChildAt(index);
    }

    @Override
    public int getBottomOffset(View view) {
        ViewGroup.MarginLayoutParams layoutParams = (Params) view.getLayoutParams();
        // Bottom 100, inset 8, margin 4 gives 112; layout params that are not Params make the cast
        // throw.
        return view.getBottom() + ((Params) view.getLayoutParams()).decorInsets.bottom + layoutParams.bottomMargin;
    }

    @Override
    public int getRemaining() {
        Container container = (Container) this.payload;
        // Height 500 with bottom padding 16 gives 484.
        return container.height - container.getPaddingBottom();
    }

    @Override
    public int getTopOffset(View view) {
        ViewGroup.MarginLayoutParams layoutParams = (Params) view.getLayoutParams();
        // Top 50, inset 8, margin 4 gives 38.
        return (view.getTop() - ((Params) view.getLayoutParams()).decorInsets.top) - layoutParams.topMargin;
    }

    @Override
    public long getPosition(int index) {
        // Only index 0 passes the argument check, matching the single event getEventCount reports.
        Assertions.checkArgument(index == 0);
        return 0L;
    }

    /**
     * Non-negative time maps to -1, negative time to 0.
     */
    @Override
    public int getResultCode(long time) {
        if (time >= 0) {
            return -1;
        }
        return 0;
    }

    @Override
    public void onFailure(Throwable t) {
        try {
            // Type 2 only closes its Closeable payload; other types fail the Settable on a timeout
            // and complete it with an empty list on any other error.
            if (type == 2) {
                ((Closeable) this.payload).close();
            } else if (t instanceof TimeoutException) {
                ((Settable) this.payload).setException(t);
            } else {
                ((Settable) this.payload).set(Collections.EMPTY_LIST);
            }
        } catch (Throwable thrown) {
            // rethrow passes the throwable on unchanged, checked ones included; this throw is
            // never reached.
            throw rethrow(thrown);
        }
    }

    @Override
    public void onSuccess(Object result) {
        if (type == 2) {
            return;
        }

        List list = (List) result;
        // Copied before being set, so later changes to the incoming list don't reach the stored
        // result; a null result throws.
        ArrayList arrayList = new ArrayList(list);
        ((Settable) this.payload).set(arrayList);
    }

    @Override
    public void start() {
    }

    @Override
    public void onEvent(int event) {
    }

    @Override
    public void onStateChange(int state) {
    }

    @Override
    public void waitUntilIdle() {
    }

    /**
     * Offset is always 0: size bytes from the start of the buffer at index are queued.
     */
    @Override
    public void queueInput(int index, int size, long presentationTimeUs, int flags) {
        ((MediaCodec) this.payload).queueInputBuffer(index, 0, size, presentationTimeUs, flags);
    }

    @Override
    public void queueSecureInput(int index, Buffer buffer, long presentationTimeUs, int flags) {
        ((MediaCodec) this.payload).queueSecureInputBuffer(index, 0, buffer.cryptoInfo, presentationTimeUs, flags);
    }

    @Override
    public void setParameters(Bundle bundle) {
        ((MediaCodec) this.payload).setParameters(bundle);
    }

    @Override
    public Object setFuture(Settable settable) {
        Future listFuture = (Future) this.payload;
        // A Future's completer may be set once; a second call fails the state check.
        Preconditions.checkState("The result can only set once!", listFuture.completer == null);
        listFuture.completer = settable;
        return "ListFuture[" + this + "]";
    }

    @Override
    public int getCount() {
        return ((Container) this.payload).getPaddingTop();
    }

    @Override
    public Object get() {
        switch (this.type) {
            // Type 5 builds a ServiceRunner from the Holder's context plus two objects each
            // constructed with 18.
            case 5: {
                Context context = (Context) ((Holder) this.payload).instance;
                com.xiaomi.push.service.p0_2 firstClock = new com.xiaomi.push.service.p0_2(18);
                XHolder secondClock = new XHolder(18);
                return new ServiceRunner(context, firstClock, secondClock);
            }
            default: {
                // Other types read a Context from the Supplier; a null package name throws
                // NullPointerException.
                String packageName = ((Context) ((Supplier) this.payload).get()).getPackageName();
                if (packageName == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
                }
                return packageName;
            }
        }
    }

    @Override
    public int readU16() throws IOException {
        // Java evaluates the left read first, so bytes 0x12, 0x34 give 0x1234 (4660); end of
        // stream at either byte throws EofException.
        return readU8() << 8 | readU8();
    }

    @Override
    public short readU8() throws IOException {
        int value = ((InputStream) this.payload).read();
        if (value == -1) {
            throw new EofException();
        }
        return (short) value;
    }

    @Override
    public int readFully(byte[] buffer, int length) throws IOException {
        int offset = 0;
        int read = 0;
        // Loops until length bytes arrive or the stream ends; 5 bytes left with length 8 returns
        // 5.
        while (offset < length) {
            read = ((InputStream) payload).read(buffer, offset, length - offset);
            if (read == -1) {
                break;
            }
            offset += read;
        }
        // Throws only when the very first read hits the end; length 0 returns 0 without reading.
        if (offset == 0 && read == -1) {
            throw new EofException();
        }
        return offset;
    }

    @Override
    public Builder getConfig() {
        return (Builder) this.payload;
    }

    @Override
    public Surface buildConfig() {
        return new TargetConfig(OptionsSnapshot.from((Builder) this.payload));
    }

    @Override
    public com.bumptech.glide.load.data.e_2 createFetcher(Uri uri) {
        return new com.bumptech.glide.load.data.n_2(1, uri, (ContentResolver) this.payload);
    }

    @Override
    public Loader open(Request request) {
        // Type 19 wraps the Factory from the int constructor; other types return a Delegate around
        // this instance.
        switch (type) {
            case 19:
                return new Wrapper(1, (Factory) this.payload);
            default:
                return new Delegate(this);
        }
    }

    @Override
    public String serialize() {
        SubAliasStatus statusSubAlias = (SubAliasStatus) this.payload;
        DebugLogger.i("StatusSerialize", "register status serialize subAliasStatusToString start, SubAliasStatus=" + statusSubAlias);
        try {
            JSONObject statusJson = com.meizu.cloud.pushsdk.platform.message.a_2.b(new JSONObject(), statusSubAlias);
            // push_id only when non-empty; alias always, though JSONObject.put removes the key
            // when given null.
            if (!TextUtils.isEmpty(statusSubAlias.getPushId())) {
                statusJson.put("push_id", statusSubAlias.getPushId());
            }
            statusJson.put("alias", statusSubAlias.getAlias());
            String statusText = statusJson.toString();
            DebugLogger.i("StatusSerialize", "register status serialize subAliasStatusToString success, statusText=" + statusText);
            return statusText;
        } catch (JSONException e) {
            DebugLogger.e("StatusSerialize", "register status serialize subAliasStatusToString error, " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getExtraKey() {
        return "extra_app_push_sub_alias_status";
    }

    @Override
    public String getKey() {
        return "sub_alias_status";
    }

    @Override
    public BasicPushStatus getStatus() {
        return (SubAliasStatus) this.payload;
    }

    @Override
    public boolean onMenuOpened(MenuItem menuItem) {
        PanelState panelState = (PanelState) this.payload;
        // Forwards only the root menu, only with an action bar, and skips a missing callback or
        // destroyed state; true is returned in every case.
        if (menuItem == menuItem.getRootMenu() && panelState.hasActionBar) {
            Window.Callback callback = panelState.window.getCallback();
            if (callback != null && !panelState.destroyed) {
                callback.onMenuOpened(108, menuItem);
            }
        }
        return true;
    }

    /**
     * Non-negative time returns the stored list itself, not a copy; negative time returns an empty
     * list.
     */
    @Override
    public List getItems(long time) {
        if (time >= 0) {
            return (List) this.payload;
        }
        return Collections.EMPTY_LIST;
    }

    /**
     * The unchecked cast to T lets a checked Throwable leave a method whose callers see only
     * RuntimeException.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
