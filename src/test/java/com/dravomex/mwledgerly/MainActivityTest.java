package com.dravomex.mwledgerly;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import host.PageWebView;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    private MainActivity start(Intent intent) {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = c.get();
        return activity;
    }

    /** Answers a channel call as Dart would see it: the value, or "error CODE" / "notImplemented". */
    private Object call(String channel, String method, Map<String, Object> args) {
        Object[] answer = {"no answer"};
        activity.getFlutterEngine().dispatch(channel, new MethodCall(method, args), new MethodChannel.Result() {
            public void success(Object r) { answer[0] = r; }
            public void error(String code, String msg, Object d) { answer[0] = "error " + code; }
            public void notImplemented() { answer[0] = "notImplemented"; }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return answer[0];
    }

    private static Map<String, Object> args(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @Test
    public void startRegistersChannelsAndPluginsAndKeepsTheRoute() {
        start(new Intent(Intent.ACTION_MAIN).putExtra("route", "autorecord?data=x"));
        assertEquals(true, call(MainActivity.STORE_CHANNEL, "launchStore", args("storePackage", "s", "appPackage", "a")));
        assertEquals(true, call(MainActivity.PERMISSION_SETTINGS_CHANNEL, "openPermissionSettings", args()));
        assertNull(call(MainActivity.WEBVIEW_CAPTURE_CHANNEL, "capture", args("url", "x")));
        assertEquals("notImplemented", call(MainActivity.STORE_CHANNEL, "capture", args()));
        assertEquals(35, call("com.mwledgerly/auto_record", "getAndroidSdkVersion", null));
        assertEquals("error INVALID_IMAGE", call(segmentation.plugin.SegmentationPlugin.CHANNEL, "segment", args()));
        assertEquals("autorecord?data=x", call("com.mwledgerly/auto_record", "consumePendingDeepLink", null));
        assertNull(call("com.mwledgerly/auto_record", "consumePendingDeepLink", null));
        activity.onNewIntent(new Intent().putExtra("route", "home"));
        assertEquals("home", call("com.mwledgerly/auto_record", "consumePendingDeepLink", null));
    }

    @Test
    public void launchStoreOpensTheStoreOrAnswersFalse() {
        start(new Intent(Intent.ACTION_MAIN));
        shadowOf(activity.getApplication()).checkActivities(true);
        ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(store, filter);
        Map<String, Object> a = args("storePackage", "com.example.store", "appPackage", "com.dravomex.mwledgerly");
        assertEquals(true, call(MainActivity.STORE_CHANNEL, "launchStore", a));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.dravomex.mwledgerly", started.getDataString());
        assertEquals("com.example.store", started.getPackage());
        a.put("storePackage", "com.other.store");
        assertEquals(false, call(MainActivity.STORE_CHANNEL, "launchStore", a));
    }

    @Test
    public void permissionSettingsOpenTheirScreenOrFallBackToAppDetails() {
        start(new Intent(Intent.ACTION_MAIN));
        String[] types = {"overlay", "notification", "battery", "accessibility", "app", "unknown"};
        String[] actions = {Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Settings.ACTION_APP_NOTIFICATION_SETTINGS,
                Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, Settings.ACTION_ACCESSIBILITY_SETTINGS,
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Settings.ACTION_APPLICATION_DETAILS_SETTINGS};
        for (int i = 0; i < types.length; i++) {
            assertEquals(true, call(MainActivity.PERMISSION_SETTINGS_CHANNEL, "openPermissionSettings", args("type", types[i])));
            assertEquals(types[i], actions[i], shadowOf(activity).getNextStartedActivity().getAction());
        }
        // Only the app's details screen exists: the overlay screen fails and the fallback opens.
        shadowOf(activity.getApplication()).checkActivities(true);
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.Details");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(settings);
        IntentFilter details = new IntentFilter(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        details.addCategory(Intent.CATEGORY_DEFAULT);
        details.addDataScheme("package");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(settings, details);
        assertEquals(true, call(MainActivity.PERMISSION_SETTINGS_CHANNEL, "openPermissionSettings", args("type", "overlay")));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void captureDrawsTheMatchingWebViewAsPng() {
        start(new Intent(Intent.ACTION_MAIN));
        FrameLayout content = activity.findViewById(android.R.id.content);
        WebView page = new PageWebView(activity);
        content.addView(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        page.loadUrl("https://example.com/savings_game_html/index.html");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        byte[] png = (byte[]) call(MainActivity.WEBVIEW_CAPTURE_CHANNEL, "capture",
                args("url", "https://example.com/savings_game_html/index.html", "fullPage", false));
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertArrayEquals(new int[]{page.getWidth(), page.getHeight()}, new int[]{bitmap.getWidth(), bitmap.getHeight()});
        // Two WebViews and neither matches: no guess.
        WebView other = new PageWebView(activity);
        content.addView(other, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        other.loadUrl("https://example.com/other.html");
        page.loadUrl("https://example.com/third.html");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(call(MainActivity.WEBVIEW_CAPTURE_CHANNEL, "capture", args("url", "https://example.com/x.html")));
    }
}
