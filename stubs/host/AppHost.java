// Host stand-in: plays the Android system (Robolectric), the Dart side and the phone's user for the
// start. It launches MainActivity and reads one action a line from standard input (see README.md).
package host;

import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.projection.MediaProjectionManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravomex.mwledgerly.MainActivity;
import com.dravomex.mwledgerly.autorecord.AutoRecordAccessibilityService;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import server.LedgerServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp-hdpi")
public class AppHost {
    static final String PKG = "com.dravomex.mwledgerly";

    public static void main(String[] args) {
        org.junit.runner.Result r = new JUnitCore().run(AppHost.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    private Application app;
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private ComponentName consentComponent;
    private final List<Object> answered = new ArrayList<>();
    private final File outDir = new File(System.getProperty("java.io.tmpdir"), "mwledgerly-host");
    private int outCount;

    static synchronized void out(String line) {
        System.out.println(line);
        System.out.flush();
    }

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        outDir.mkdirs();
        setUpPhone();
        LedgerServer.start(0);
        int port = LedgerServer.port();
        prefs().edit().putString("flutter.auto_record_server", "http://127.0.0.1:" + port).commit();
        FlutterEngine.dartSide = (channel, method, arguments, callback) ->
                out("invoke " + channel + " " + method + " " + toJson(arguments));
        Intent launch = new Intent(Intent.ACTION_MAIN).setClassName(app, PKG + ".MainActivity");
        activities.add(Robolectric.buildActivity(MainActivity.class, launch).setup());
        pump();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            try {
                handle(line);
            } catch (Exception e) {
                out("host-error " + e);
            }
            pump();
        }
        LedgerServer.stop();
    }

    /** The system's screens that intents may reach: settings, a store app and the capture consent. */
    private void setUpPhone() {
        shadowOf(app).checkActivities(true);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        ShadowSettings.setCanDrawOverlays(false);
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        String[] settings = {Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Settings.ACTION_APP_NOTIFICATION_SETTINGS, Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS,
                Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Settings.ACTION_ACCESSIBILITY_SETTINGS,
                Settings.ACTION_SETTINGS, Settings.ACTION_BATTERY_SAVER_SETTINGS};
        Intent grant = app.getPackageManager().buildRequestPermissionsIntent(new String[]{""});
        addActivity(new ComponentName(String.valueOf(grant.getPackage()), "permissions.Grant"), grant.getAction());
        ComponentName settingsApp = new ComponentName("com.android.settings", "com.android.settings.Settings");
        addActivity(settingsApp, settings);
        addActivity(new ComponentName("com.example.store", "com.example.store.Details"), Intent.ACTION_VIEW);
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(
                new ComponentName("com.example.store", "com.example.store.Details"), market);
        Intent consent = app.getSystemService(MediaProjectionManager.class).createScreenCaptureIntent();
        consentComponent = consent.getComponent();
        if (consentComponent != null) shadowOf(app.getPackageManager()).addActivityIfNotPresent(consentComponent);
    }

    private void addActivity(ComponentName component, String... actions) {
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        for (String action : actions) {
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            if (action.equals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    || action.equals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                    || action.equals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)) {
                filter.addDataScheme("package");
            }
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        }
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
    }

    private void handle(String line) throws Exception {
        String[] p = line.split("\\s+", 4);
        switch (p[0]) {
            case "call": {
                Object args = p.length > 3 ? fromJson(new JSONTokener(p[3]).nextValue()) : null;
                FlutterEngine engine = ((MainActivity) activities.get(0).get()).getFlutterEngine();
                engine.dispatch(p[1], new MethodCall(p[2], args), new PrintingResult());
                break;
            }
            case "prefs": {
                Object v = new JSONTokener(line.split("\\s+", 3)[2]).nextValue();
                SharedPreferences.Editor e = prefs().edit();
                if (v instanceof Boolean) e.putBoolean(p[1], (Boolean) v);
                else if (v instanceof Integer || v instanceof Long) e.putLong(p[1], ((Number) v).longValue());
                else if (v == JSONObject.NULL) e.remove(p[1]);
                else e.putString(p[1], v.toString());
                e.commit();
                break;
            }
            case "grant":
                shadowOf(app).grantPermissions(p[1]);
                if (p[1].equals("android.permission.POST_NOTIFICATIONS")) {
                    shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(true);
                }
                answerPermissionRequests(p[1]);
                break;
            case "overlay":
                ShadowSettings.setCanDrawOverlays(p[1].equals("on"));
                break;
            case "screen":
                DeviceScreen.show(new File(p[1]).getAbsolutePath());
                break;
            case "windows": {
                List<View> windows = overlayWindows();
                for (int i = 0; i < windows.size(); i++) {
                    View v = windows.get(i);
                    out("window " + i + " " + v.getClass().getSimpleName()
                            + (v.getVisibility() == View.VISIBLE ? "" : " (hidden)") + " " + texts(v));
                }
                break;
            }
            case "click":
                tap(overlayWindows().get(Integer.parseInt(p[1])), p.length > 2 ? line.split("\\s+", 3)[2] : null);
                break;
            case "notifications":
                for (StatusBarNotification sbn : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
                    Notification n = sbn.getNotification();
                    List<String> custom = new ArrayList<>();
                    for (android.widget.RemoteViews rv : new android.widget.RemoteViews[]{n.contentView, n.bigContentView}) {
                        if (rv != null) custom.addAll(texts(rv.apply(app, new FrameLayout(app))));
                    }
                    out("notification " + sbn.getId() + " " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                            + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT) + (custom.isEmpty() ? "" : " " + custom));
                }
                break;
            case "start": {
                String[] s = line.split("\\s+", 5);
                String cls = s[2].startsWith(".") ? PKG + s[2] : s[2];
                Intent intent = new Intent().setClassName(app, cls);
                int next = 3;
                if (s.length > next && !s[next].startsWith("{")) intent.setAction(s[next++]);
                if (s.length > next) putExtras(intent, new JSONObject(line.substring(line.indexOf('{'))));
                if (s[1].equals("activity")) launchActivity(intent);
                else startService(intent);
                break;
            }
            case "consent":
                answerConsent(p[1].equals("ok"));
                break;
            case "a11y":
                accessibility(p[1], p.length > 2 ? p[2] : null);
                break;
            case "webview": {
                WebView webView = new PageWebView(activities.get(0).get());
                activities.get(0).get().<FrameLayout>findViewById(android.R.id.content).addView(webView,
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                webView.loadUrl(p[1]);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                break;
            }
            case "module":
                // The segmentation module on the phone: installed, missing (installs on request) or unobtainable.
                e4.e_2.installed = p[1].equals("installed");
                e4.e_2.download = p[1].equals("unobtainable") ? 1 : 0;
                break;
            case "wait":
                for (long left = Long.parseLong(p[1]); left > 0; left -= 50) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, left)));
                    Thread.sleep(Math.min(50, left));
                    pump();
                }
                break;
            default:
                out("host-error unknown line: " + line);
        }
    }

    /** What the system does after each line: runs the main looper, starts what was started, stops what stopped. */
    private void pump() {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            Intent started;
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                changed = true;
                ComponentName c = started.getComponent();
                if (c != null && c.equals(consentComponent)) out("consent requested");
                else if (c != null && c.getPackageName().equals(PKG)) launchActivity(started);
                else out("activity " + started.toUri(0));
            }
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                changed = true;
                startService(started);
            }
            while ((started = shadowOf(app).getNextStoppedService()) != null) {
                changed |= destroyService(started.getComponent().getClassName());
            }
            for (Map.Entry<String, ServiceController<? extends Service>> e : new ArrayList<>(services.entrySet())) {
                if (shadowOf(e.getValue().get()).isStoppedBySelf()) changed |= destroyService(e.getKey());
            }
            for (Iterator<ActivityController<? extends Activity>> it = activities.iterator(); it.hasNext(); ) {
                ActivityController<? extends Activity> a = it.next();
                if (a.get().isFinishing() && a != activities.get(0)) {
                    a.pause().stop().destroy();
                    it.remove();
                    changed = true;
                }
            }
            if (!changed) return;
        }
    }

    @SuppressWarnings("unchecked")
    private void launchActivity(Intent intent) {
        ComponentName c = intent.getComponent();
        if (c.getClassName().equals(PKG + ".MainActivity")) {
            activities.get(0).newIntent(intent);
            return;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(c.getClassName());
            activities.add(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            out("activity " + intent.toUri(0));
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> sc = services.get(name);
        try {
            if (sc == null) {
                sc = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, sc);
            }
            sc.withIntent(intent).startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            out("host-error no service " + name);
        }
    }

    private boolean destroyService(String name) {
        ServiceController<? extends Service> sc = services.remove(name);
        if (sc == null) return false;
        sc.destroy();
        return true;
    }

    private void answerPermissionRequests(String permission) {
        for (ActivityController<? extends Activity> a : activities) {
            ShadowActivity.PermissionsRequest req = shadowOf(a.get()).getLastRequestedPermission();
            if (req == null || answered.contains(req)
                    || !java.util.Arrays.asList(req.requestedPermissions).contains(permission)) continue;
            answered.add(req);
            int[] results = new int[req.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                results[i] = app.checkSelfPermission(req.requestedPermissions[i]);
            }
            a.get().onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
        }
    }

    /** The consent dialog answers the newest live activity, the one that asked. */
    private void answerConsent(boolean ok) {
        ShadowActivity.IntentForResult req = shadowOf(activities.get(0).get()).getNextStartedActivityForResult();
        Activity asker = null;
        for (ActivityController<? extends Activity> a : activities) {
            if (!a.get().isFinishing()) asker = a.get();
        }
        if (req == null || !consentComponent.equals(req.intent.getComponent())) {
            out("host-error no consent pending");
            return;
        }
        shadowOf(asker).receiveResult(req.intent, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                ok ? new Intent().putExtra("host.consent", SystemClock.uptimeMillis()) : null);
    }

    private void accessibility(String action, String pkg) {
        String name = AutoRecordAccessibilityService.class.getName();
        ServiceController<? extends Service> sc = services.get(name);
        switch (action) {
            case "connect": {
                Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                        new ComponentName(app, name).flattenToString());
                Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
                sc = Robolectric.buildService(AutoRecordAccessibilityService.class).create();
                services.put(name, sc);
                ReflectionHelpers.callInstanceMethod(AccessibilityService.class, sc.get(), "onServiceConnected");
                break;
            }
            case "disconnect":
                Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "");
                Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
                if (sc != null) {
                    sc.get().onUnbind(new Intent());
                    destroyService(name);
                }
                break;
            default: {
                AccessibilityEvent event = new AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
                event.setPackageName(pkg);
                if (sc != null) ((AccessibilityService) sc.get()).onAccessibilityEvent(event);
            }
        }
    }

    /** The overlay windows (views added to the WindowManager that are not activity windows). */
    @SuppressWarnings("unchecked")
    private static List<View> overlayWindows() {
        Object global = ReflectionHelpers.callStaticMethod(android.view.WindowManagerGlobal.class, "getInstance");
        List<View> views = ReflectionHelpers.getField(global, "mViews");
        List<WindowManager.LayoutParams> params = ReflectionHelpers.getField(global, "mParams");
        List<View> result = new ArrayList<>();
        for (int i = 0; i < views.size(); i++) {
            int type = params.get(i).type;
            if (type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW) result.add(views.get(i));
        }
        return result;
    }

    private static List<String> texts(View v) {
        List<String> result = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return result;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) result.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) result.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return result;
    }

    /** A finger's tap: at the view showing the given text, else at the window's centre. */
    private static void tap(View window, String text) {
        View target = text == null ? window : findText(window, text);
        if (target == null) {
            out("host-error no view shows " + text);
            return;
        }
        int[] at = new int[2];
        target.getLocationInWindow(at);
        float x = at[0] + target.getWidth() / 2f;
        float y = at[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        boolean handled = window.dispatchTouchEvent(down) & window.dispatchTouchEvent(up);
        if (!handled) target.performClick();
    }

    private static View findText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            View clickable = v;
            while (!clickable.isClickable() && clickable.getParent() instanceof View) clickable = (View) clickable.getParent();
            return clickable.isClickable() ? clickable : v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void putExtras(Intent intent, JSONObject extras) throws Exception {
        for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
            String k = keys.next();
            Object v = extras.get(k);
            if (v instanceof Boolean) intent.putExtra(k, (Boolean) v);
            else if (v instanceof Integer) intent.putExtra(k, (Integer) v);
            else if (v instanceof Number) intent.putExtra(k, ((Number) v).doubleValue());
            else intent.putExtra(k, v.toString());
        }
    }

    /** JSON from Dart → the standard codec's values; a string file:PATH stands for that file's bytes. */
    private static Object fromJson(Object v) throws Exception {
        if (v == JSONObject.NULL) return null;
        if (v instanceof JSONObject) {
            Map<String, Object> m = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) v).keys(); keys.hasNext(); ) {
                String k = keys.next();
                m.put(k, fromJson(((JSONObject) v).get(k)));
            }
            return m;
        }
        if (v instanceof JSONArray) {
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) v).length(); i++) l.add(fromJson(((JSONArray) v).get(i)));
            return l;
        }
        if (v instanceof String && ((String) v).startsWith("file:")) {
            return Files.readAllBytes(new File(((String) v).substring(5)).toPath());
        }
        return v;
    }

    private String toJson(Object v) {
        Object j = toJsonValue(v);
        return (j instanceof String ? JSONObject.quote((String) j) : String.valueOf(j)).replace("\\/", "/");
    }

    private Object toJsonValue(Object v) {
        if (v == null) return JSONObject.NULL;
        if (v instanceof byte[]) return bytes((byte[]) v);
        if (v instanceof Map) {
            JSONObject o = new JSONObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                try {
                    o.put(String.valueOf(e.getKey()), toJsonValue(e.getValue()));
                } catch (Exception ignored) {
                }
            }
            return o;
        }
        if (v instanceof List) {
            JSONArray a = new JSONArray();
            for (Object item : (List<?>) v) a.put(toJsonValue(item));
            return a;
        }
        return v;
    }

    /** A byte array prints as bytes(LENGTH) PATH of a file holding them. */
    private String bytes(byte[] data) {
        boolean png = data.length > 4 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
        File f = new File(outDir, "out-" + (++outCount) + (png ? ".png" : ".bin"));
        try {
            Files.write(f.toPath(), data);
        } catch (Exception e) {
            return "bytes(" + data.length + ") unwritten";
        }
        return "bytes(" + data.length + ") " + f.getAbsolutePath();
    }

    private final class PrintingResult implements MethodChannel.Result {
        @Override
        public void success(Object result) {
            out("success " + (result instanceof byte[] ? bytes((byte[]) result) : toJson(result)));
        }

        @Override
        public void error(String code, String message, Object details) {
            out("error " + code + " " + message);
        }

        @Override
        public void notImplemented() {
            out("notImplemented");
        }
    }
}
