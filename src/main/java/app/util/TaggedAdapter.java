package app.util;

import app.widget.ToolbarHolder;

import app.camera.ImageEncodeException;
import app.camera.ImageProxy;

import app.quirks.ComponentRegistry;

import app.obvilix.ConnectionChecker;
import app.obvilix.ConnectionListener;
import app.obvilix.MessageListener;
import app.obvilix.MultiTypeHolder;
import app.obvilix.NetworkHelper;
import app.obvilix.ParamsMap;
import app.obvilix.PingTask;
import app.obvilix.PushEnvelope;
import app.obvilix.PushScheduler;
import app.obvilix.TypedDelegate;

import app.loader.LoaderContext;
import app.loader.LoaderOptions;
import app.loader.FetcherFactory;
import app.loader.ModelLoader;
import app.loader.ModelLoaderFactory;
import app.loader.ModelLoaderMarker;
import app.loader.ModelLoaderSupplier;
import app.loader.ResourceLoader;

import app.session.SessionLoader;

import app.status.StatusFactory;
import app.result.BillingResult;
import app.result.MenuItemListener;
import app.crypto.KeyProviderHolder;
import app.crypto.ProviderKeyFactory;
import app.components.SerializerContext;
import app.components.StatusSerializer;

import app.capture.ImageRequest;
import app.imaging.ImageSession;
import app.imaging.ProcessedImage;
import app.encoding.EncodeException;
import app.exif.ExifReader;
import app.media.ExifStream;

import app.playback.ClockSync;
import app.clock.ClockState;
import app.pool.PoolEntry;
import app.overflow.OverflowMenu;
import app.logging.LogUtil;
import app.concurrent.Completer;
import app.values.ResultValue;
import app.text.TextViewHelper;

import android.content.ClipDescription;
import android.content.ContentResolver;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Size;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.camera.core.internal.compat.quirk.IncorrectJpegMetadataQuirk;

import com.android.billingclient.api.ProxyBillingActivityV2;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.k_2;
import com.google.common.util.concurrent.FutureCallback;
import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.platform.message.BasicPushStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.xiaomi.push.service.XMPushService;

import app.window.ToolbarWindow;

import app.recycler.LayoutHelper;
import app.recycler.RecyclerLayoutManager;
import app.recycler.RecyclerLayoutParams;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import app.menus.MenuBuilder;
import app.menus.MenuPresenterCallback;
import app.menus.MenuViewCallback;

import app.actions.ActionMenuCallback;

import app.encoder.ImageEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Multi-purpose callback; the behaviour of shared methods depends on {@link #tag}.
 */
public final class TaggedAdapter implements StatusFactory, MenuItemListener, KeyProviderHolder, StatusSerializer, FutureCallback, MessageListener, ConnectionListener, ModelLoaderFactory, ModelLoaderMarker, ModelLoaderSupplier, MenuViewCallback, LayoutHelper, MenuPresenterCallback {
    /**
     * The tag decides what type target holds. Calling a method meant for another tag fails with
     * ClassCastException.
     */
    public final int tag;
    public Object target;

    public TaggedAdapter(int tag, Object target) {
        this.tag = tag;
        this.target = target;
    }

    /**
     * Encodes the cropped and rotated YUV image to JPEG, then parses Exif back out of the produced
     * bytes. Error code 1 means encoding failed and code 0 means the Exif read failed.
     */
    public static ProcessedImage convertYuvToJpeg(ImageRequest imageRequest) throws ImageEncodeException {
        byte[] jpeg;
        ProcessedImage processedImage = imageRequest.packet;
        ImageProxy imageProxy = (ImageProxy) processedImage.data;
        Rect rect = processedImage.cropRect;
        try {
            jpeg = ImageEncoder.encode(imageProxy, rect, imageRequest.quality, processedImage.rotationDegrees);
        } catch (EncodeException exception) {
            throw new ImageEncodeException(1, "Failed to encode the image to JPEG.", exception);
        }
        ExifReader exifReader;
        try {
            exifReader = new ExifReader(new ExifStream(new ByteArrayInputStream(jpeg)));
        } catch (IOException e) {
            throw new ImageEncodeException(0, "Failed to extract Exif from YUV-generated JPEG", e);
        }
        // The result is in cropped coordinates. Example: crop (100,50)-(740,530) gives size
        // 640x480, crop rect (0,0,640,480), and the transform shifted by (-100,-50).
        Size size = new Size(rect.width(), rect.height());
        Rect cropRect = new Rect(0, 0, rect.width(), rect.height());
        int rotationDegrees = processedImage.rotationDegrees;
        Matrix matrix = processedImage.transform;
        Matrix transform = new Matrix(matrix);
        transform.postTranslate(-rect.left, -rect.top);
        return new ProcessedImage(jpeg, exifReader, ImageFormat.JPEG, size, cropRect, rotationDegrees, transform, processedImage.settings);
    }

    /**
     * This returns null on a JSON error. push_id is written only when non-empty and tag_list only
     * when the list is non-null, so an empty list gives an empty array.
     */
    @Override
    public String serializeSubTagsStatus() {
        SubTagsStatus subTagsStatus = (SubTagsStatus) this.target;
        DebugLogger.i("StatusSerialize", "register status serialize subTagsStatusToString start, SubTagsStatus=" + subTagsStatus);
        try {
            JSONObject json = com.meizu.cloud.pushsdk.platform.message.a_2.b(new JSONObject(), subTagsStatus);
            if (!TextUtils.isEmpty(subTagsStatus.getPushId())) {
                json.put("push_id", subTagsStatus.getPushId());
            }
            if (subTagsStatus.getTagList() != null) {
                JSONArray tagArray = new JSONArray();
                for (int i = 0; i < subTagsStatus.getTagList().size(); i++) {
                    JSONObject tagObject = new JSONObject();
                    tagObject.put("tag_id", ((SubTagsStatus.Tag) subTagsStatus.getTagList().get(i)).getTagId());
                    tagObject.put("tag_name", ((SubTagsStatus.Tag) subTagsStatus.getTagList().get(i)).getTagName());
                    tagArray.put(tagObject);
                }
                json.put("tag_list", tagArray);
            }
            String statusText = json.toString();
            DebugLogger.i("StatusSerialize", "register status serialize subTagsStatusToString success, statusText=" + statusText);
            return statusText;
        } catch (JSONException e) {
            DebugLogger.e("StatusSerialize", "register status serialize subTagsStatusToString error, " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getExtraKey() {
        return "extra_app_push_sub_tags_status";
    }

    @Override
    public String getStatusKey() {
        return "sub_tags_status";
    }

    @Override
    public Object create(SerializerContext serializerContext) {
        return this.target;
    }

    @Override
    public BasicPushStatus getPushStatus() {
        return (SubTagsStatus) this.target;
    }

    /**
     * The image proxy is closed on every path, including the unknown-format throw. The original
     * throwable is rethrown after closing. YUV_420_888 takes the YUV path, while JPEG and JPEG_R
     * keep their bytes.
     */
    public Object convert(Object input) throws Exception {
        ImageRequest imageRequest = (ImageRequest) input;
        ProcessedImage processedImage = imageRequest.packet;
        try {
            int format = processedImage.format;
            ImageProxy imageProxy = (ImageProxy) processedImage.data;
            ProcessedImage result;
            if (format == ImageFormat.YUV_420_888) {
                result = convertYuvToJpeg(imageRequest);
            } else if (format == ImageFormat.JPEG || format == ImageFormat.JPEG_R) {
                result = buildImageResult(imageRequest, format);
            } else {
                throw new IllegalArgumentException("Unexpected format: " + format);
            }
            imageProxy.close();
            return result;
        } catch (Throwable throwable) {
            ImageProxy imageProxy = (ImageProxy) processedImage.data;
            imageProxy.close();
            throw throwable;
        }
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem menuItem) {
        // This returns false when no menu callback is set.
        ActionMenuCallback callback = ((ActionMenuView) this.target).z;
        if (callback != null) {
            return ((Toolbar) ((ToolbarHolder) callback).target).G.a(menuItem);
        }
        return false;
    }

    /**
     * Example: left 40, inset 8 and margin 12 give 20.
     */
    @Override
    public int getViewLeftMargin(View view) {
        RecyclerLayoutParams recyclerLayoutParams = (RecyclerLayoutParams) view.getLayoutParams();
        return view.getLeft() - ((RecyclerLayoutParams) view.getLayoutParams()).insets.left - recyclerLayoutParams.leftMargin;
    }

    @Override
    public DataFetcher createAssetFetcher(AssetManager assetManager, String path) {
        return new k_2(assetManager, path, 1);
    }

    /**
     * The initialized flag and the offset are read together under the lock so they stay
     * consistent. The clock itself is updated outside the lock.
     */
    public void syncStartTime() {
        long offset;
        ClockSync clock = (ClockSync) target;
        synchronized (ClockState.lock) {
            // -9223372036854775807L marks an unset time
            offset = ClockState.initialized ? ClockState.offset : -9223372036854775807L;
        }
        clock.timeOffset = offset;
        clock.refresh(true);
    }

    @Override
    public boolean onMenuOpened(MenuBuilder menuBuilder) {
        // This returns true even when the window has no callback.
        Window.Callback windowCallback = ((ToolbarWindow) this.target).window.getCallback();
        if (windowCallback == null) {
            return true;
        }
        windowCallback.onMenuOpened(108, menuBuilder);
        return true;
    }

    /**
     * Providers are tried in the listed order, skipping any that are not installed, and the first
     * successful instance is returned. The first failure becomes the cause of the final exception.
     * If none are installed, that cause is null.
     */
    @Override
    public Object getSecurityProvider(String name) throws GeneralSecurityException {
        int index = 0;
        String[] providerNames = {"GmsCore_OpenSSL", "AndroidOpenSSL", "Conscrypt"};
        ArrayList providers = new ArrayList();
        for (int nameIndex = 0; nameIndex < providerNames.length; nameIndex++) {
            Provider provider = Security.getProvider(providerNames[nameIndex]);
            if (provider != null) {
                providers.add(provider);
            }
        }
        int size = providers.size();
        Exception firstError = null;
        while (index < size) {
            Provider provider = (Provider) providers.get(index);
            index++;
            try {
                return ((ProviderKeyFactory) this.target).getInstance(name, provider);
            } catch (Exception e) {
                if (firstError == null) {
                    firstError = e;
                }
            }
        }
        throw new GeneralSecurityException("No good Provider found.", firstError);
    }

    @Override
    public int getItemCount() {
        return ((RecyclerLayoutManager) this.target).getPaddingLeft();
    }

    /**
     * With the quirk present, the JPEG is re-sliced from the plane buffer before use. Without it,
     * the whole buffer is copied as is. The Exif from the incoming packet is reused unchanged and
     * must be non-null.
     */
    public ProcessedImage buildImageResult(ImageRequest imageRequest, int format) {
        ProcessedImage processedImage = imageRequest.packet;
        TaggedAdapter quirkHolder = (TaggedAdapter) this.target;
        ImageProxy imageProxy = (ImageProxy) processedImage.data;
        IncorrectJpegMetadataQuirk incorrectJpegMetadataQuirk = (IncorrectJpegMetadataQuirk) quirkHolder.target;
        byte[] jpegBytes;
        if (incorrectJpegMetadataQuirk != null) {
            // The buffer is rewound and read to its full capacity, so the read does not depend on
            // its current position.
            ByteBuffer buffer = imageProxy.getPlanes()[0].getBuffer();
            int capacity = buffer.capacity();
            jpegBytes = new byte[capacity];
            buffer.rewind();
            buffer.get(jpegBytes);
            // Walk the marker segments after SOI; if the chain breaks before SOS,
            // start the image at the next SOI marker instead
            int start = 0;
            int offset = 2;
            // Byte -1 is 0xFF and -38 is 0xDA (SOS). Each segment's big-endian length counts its
            // own two length bytes, so +2 also skips the marker. Example: FF E1 00 10 at offset 2
            // moves offset to 2 + 16 + 2 = 20.
            while (offset + 4 <= capacity && jpegBytes[offset] == -1 && jpegBytes[offset + 1] != -38) {
                offset += (((jpegBytes[offset + 2] & 0xFF) << 8) | (jpegBytes[offset + 3] & 0xFF)) + 2;
            }
            // A walk that runs off the end, or lands on a byte other than 0xFF, means the header
            // chain is broken. In that case the next FF D8 (SOI) from offset 2 becomes the start.
            // If none is found, start stays -1 and the bytes are kept whole.
            if (offset + 4 > capacity || jpegBytes[offset] != -1) {
                start = -1;
                for (int candidate = 2; candidate + 1 < capacity; candidate++) {
                    if (jpegBytes[candidate] == -1 && jpegBytes[candidate + 1] == -40) {
                        start = candidate;
                        break;
                    }
                }
            }
            if (start != -1) {
                jpegBytes = Arrays.copyOfRange(jpegBytes, start, buffer.limit());
            }
        } else {
            ByteBuffer buffer = imageProxy.getPlanes()[0].getBuffer();
            jpegBytes = new byte[buffer.capacity()];
            buffer.rewind();
            buffer.get(jpegBytes);
        }
        ExifReader exifReader = processedImage.exif;
        Objects.requireNonNull(exifReader);
        return new ProcessedImage(jpegBytes, exifReader, format, processedImage.size, processedImage.cropRect, processedImage.rotationDegrees, processedImage.transform, processedImage.settings);
    }

    /**
     * Key and value are cleared so a pooled entry holds no references. The method is synchronized
     * on this adapter, so access to the deque goes through this lock.
     */
    public synchronized void recycle(PoolEntry entry) {
        entry.key = null;
        entry.value = null;
        ((ArrayDeque) this.target).offer(entry);
    }

    /**
     * Tag 5 forwards the failure. Every other tag logs it and releases the session held in target.
     */
    @Override
    public void onFailure(Throwable t) {
        switch (this.tag) {
            case 5:
                ((Completer) this.target).setException(t);
                return;
            default:
                LogUtil.warn("VideoEncoderSession", "VideoEncoder configuration failed.", t);
                ((ImageSession) this.target).release();
                return;
        }
    }

    /**
     * For tag 5, a failure inside set is passed on as the completer's exception. Other tags only
     * cast the value, so a wrong type throws ClassCastException.
     */
    @Override
    public void onSuccess(Object result) {
        switch (this.tag) {
            case 5: {
                Completer completer = (Completer) this.target;
                try {
                    completer.set(result);
                    return;
                } catch (Throwable th) {
                    completer.setException(th);
                    return;
                }
            }
            default: {
                ResultValue value = (ResultValue) result;
                return;
            }
        }
    }

    /**
     * The width is reduced by the right padding only.
     */
    @Override
    public int getAvailableWidth() {
        RecyclerLayoutManager recyclerLayoutManager = (RecyclerLayoutManager) this.target;
        return recyclerLayoutManager.width - recyclerLayoutManager.getPaddingRight();
    }

    @Override
    public DataFetcher createContentFetcher(Uri uri) {
        return new com.bumptech.glide.load.data.a_2((ContentResolver) this.target, uri, 1);
    }

    @Override
    public View getChildAt(int index) {
        return ((RecyclerLayoutManager) this.target).getChildAt(index);
    }

    /**
     * Example: right 200, inset 8 and margin 12 give 220.
     */
    @Override
    public int getViewRightMargin(View view) {
        RecyclerLayoutParams recyclerLayoutParams = (RecyclerLayoutParams) view.getLayoutParams();
        return view.getRight() + ((RecyclerLayoutParams) view.getLayoutParams()).insets.right + recyclerLayoutParams.rightMargin;
    }

    /**
     * Tags 18 to 20 pass this adapter into the loader. Any other tag expects target to be a
     * TypedDelegate.
     */
    @Override
    public ModelLoader createLoader(LoaderContext loaderContext) {
        switch (this.tag) {
            case 18:
                return new ResourceLoader(0, (AssetManager) this.target, this);
            case 19:
                return new ResourceLoader((Resources) this.target, LoaderOptions.DEFAULT);
            case 20:
                return new FetcherFactory(this);
            default:
                return new SessionLoader((TypedDelegate) this.target);
        }
    }

    /**
     * The flag is ignored and target stays null.
     */
    public TaggedAdapter(int tag, boolean flag) {
        this.tag = tag;
    }

    /**
     * A result code of -1 counts as success. Any other code gets an error reason and details added
     * to the extras, creating a bundle if none came back. The activity finishes whether or not a
     * receiver exists.
     */
    @Override
    public void handleOfferResult(Object obj) {
        BillingResult billingResult = (BillingResult) obj;
        ProxyBillingActivityV2 proxyBillingActivityV2 = (ProxyBillingActivityV2) this.target;
        Bundle bundle = null;
        if (billingResult.data != null) {
            bundle = billingResult.data.getExtras();
        }
        int i = billingResult.resultCode;
        if (i != -1) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            com.google.android.gms.internal.play_billing.w_2.h("ProxyBillingActivityV2", "External offer flow finished with resultCode: " + i);
            bundle.putInt("INTERNAL_LOG_ERROR_REASON", 134);
            bundle.putString("INTERNAL_LOG_ERROR_ADDITIONAL_DETAILS", "External offer flow finished with error resultCode: ".concat(String.valueOf(i)));
        }
        // The billing response code is taken from the result data, not from the activity result
        // code.
        int i2 = com.google.android.gms.internal.play_billing.w_2.e(billingResult.data, "ProxyBillingActivityV2").a;
        ResultReceiver resultReceiver = proxyBillingActivityV2.f;
        if (resultReceiver != null) {
            resultReceiver.send(i2, bundle);
        } else {
            com.google.android.gms.internal.play_billing.w_2.h("ProxyBillingActivityV2", "External offer flow result receiver is null");
        }
        if (i2 != 0) {
            com.google.android.gms.internal.play_billing.w_2.h("ProxyBillingActivityV2", "External offer flow finished with billing responseCode: " + i2);
        }
        proxyBillingActivityV2.finish();
    }

    /**
     * Only a PING packet with code 0 schedules a task with argument 2. Any other packet, including
     * a null envelope, schedules one with 0. Nothing is scheduled unless the service is ready.
     */
    @Override
    public void handlePushMessage(PushEnvelope pushEnvelope) {
        XMPushService xMPushService = (XMPushService) this.target;
        if (pushEnvelope != null && 0 == pushEnvelope.packet.code && "PING".equals(pushEnvelope.packet.command)) {
            if (ConnectionChecker.isReady(xMPushService)) {
                long currentTimeMillis = System.currentTimeMillis();
                boolean connected = NetworkHelper.isConnected(xMPushService);
                PushScheduler.getInstance(xMPushService).schedule(new PingTask(xMPushService, currentTimeMillis, connected, 2), 0);
            }
        } else if (ConnectionChecker.isReady(xMPushService)) {
            long currentTimeMillis = System.currentTimeMillis();
            boolean connected = NetworkHelper.isConnected(xMPushService);
            PushScheduler.getInstance(xMPushService).schedule(new PingTask(xMPushService, currentTimeMillis, connected, 0), 0);
        }
    }

    @Override
    public void onMenuClosed(MenuBuilder menuBuilder, boolean allMenusAreClosing) {
        ((ToolbarWindow) this.target).closePanel(menuBuilder);
    }

    @Override
    public void onMenuItemsChanged(MenuBuilder menuBuilder) {
        OverflowMenu overflowMenu = ((ActionMenuView) this.target).u;
        if (overflowMenu != null) {
            overflowMenu.onMenuChanged(menuBuilder);
        }
    }

    /**
     * The elements follow the set's iteration order. The outer ArrayList stays mutable, and later
     * changes to the set are not seen.
     */
    public TaggedAdapter(HashSet set) {
        this.tag = 8;
        this.target = new ArrayList<>(Collections.unmodifiableList(new ArrayList<>(set)));
    }

    /**
     * This takes a snapshot of the values. Later changes to paramsMap do not show through, and the
     * values must be a HashMap.
     */
    public TaggedAdapter(ParamsMap paramsMap) {
        this.tag = 22;
        this.target = Collections.unmodifiableMap(new HashMap<>((HashMap) paramsMap.values));
    }

    /**
     * Unlisted tags start with a counter at 0.
     */
    public TaggedAdapter(int tag) {
        this.tag = tag;
        switch (tag) {
            case 14:
                this.target = new HashMap<>();
                return;
            case 21:
                this.target = new TypedDelegate(20);
                return;
            case 26:
                this.target = new ArrayDeque<>(0);
                return;
            default:
                this.target = new AtomicInteger(0);
                return;
        }
    }

    /**
     * Tag 7 holds the quirk itself. Other tags wrap a tag-7 adapter, which is the shape
     * buildImageResult expects in target.
     */
    public TaggedAdapter(ComponentRegistry registry, int tag) {
        this.tag = tag;
        switch (tag) {
            case 7:
                target = (IncorrectJpegMetadataQuirk) registry.get(IncorrectJpegMetadataQuirk.class);
                return;
            default:
                target = new TaggedAdapter(registry, 7);
                return;
        }
    }

    public TaggedAdapter(TextView view) {
        this.tag = 4;
        this.target = new TextViewHelper(view);
    }

    /**
     * API 25 and above use the platform-backed holder.
     */
    public TaggedAdapter(Uri contentUri, ClipDescription clipDescription, Uri linkUri) {
        this.tag = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            this.target = new InputContentInfoApi25(contentUri, clipDescription, linkUri);
        } else {
            this.target = new MultiTypeHolder(contentUri, clipDescription, linkUri, 1);
        }
    }
}
