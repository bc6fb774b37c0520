/*
 * Runs AutoRecordBridge as a plugin on a Robolectric FlutterActivity's engine and plays the
 * Android system's part for subclass tests. setUpBridge sets the static dartSide hook to append
 * each call to invokes, builds the activity and adds the bridge. call dispatches a MethodCall on
 * the bridge channel and returns the reply it captured. pump drives the main looper and handles
 * the services and activities that were started, tracking them in services, activities and opened;
 * consent, startBall and connectA11y build on it. tearDownBridge destroys the tracked services,
 * removes the idle ball and clears the hook.
 */
package com.dravomex.mwledgerly.autorecord;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** AutoRecordBridge on a Flutter activity's engine, as MainActivity joins it, and the system's part. */
public abstract class AutoRecordHarness {
    /**
     * Each entry is the method name and its arguments, joined by one space, as the dartSide hook
     * received them.
     */
    final List<String> invokes = new ArrayList<>();
    /**
     * Holds intents for started activities that pump does not turn into a capture activity,
     * including intents with no component.
     */
    final List<Intent> opened = new ArrayList<>();
    /**
     * Keyed by service class name, or "a11y" from connectA11y; insertion order makes tearDown
     * destroy services in the order they were created.
     */
    final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    /**
     * Starts with the Flutter activity and gains each capture activity that pump builds; consent
     * answers the last entry.
     */
    final List<Activity> activities = new ArrayList<>();
    Application app;
    FlutterActivity activity;
    FlutterEngine engine;
    /**
     * Holds the latest reply; call first sets it to "unanswered", so a method that never replies
     * returns that string.
     */
    Object answer;

    @Before
    public void setUpBridge() {
        app = RuntimeEnvironment.getApplication();
        FlutterEngine.dartSide = (channel, method, args, cb) -> invokes.add(method + " " + args);
        activity = Robolectric.buildActivity(FlutterActivity.class).setup().get();
        engine = activity.getFlutterEngine();
        engine.getPlugins().add(new AutoRecordBridge());
        activities.add(activity);
    }

    @After
    public void tearDownBridge() {
        for (ServiceController<? extends Service> sc : services.values()) sc.destroy();
        // idleBallView is a static field of AutoRecordBridge, so it would carry over into the next
        // test unless it is removed here.
        AutoRecordBridge.Companion.removeIdleBall();
        FlutterEngine.dartSide = null;
    }

    Object call(String method, Object args) {
        answer = "unanswered";
        engine.dispatch(AutoRecordBridge.CHANNEL_NAME, new MethodCall(method, args), new MethodChannel.Result() {
            public void success(Object r) { answer = r; }
            // An error reply becomes "error " plus its code, so code "x" gives "error x".
            public void error(String code, String msg, Object d) { answer = "error " + code; }
            public void notImplemented() { answer = "notImplemented"; }
        });
        // Replies posted to the main looper arrive only during this pump, before answer is read.
        pump();
        return answer;
    }

    void pump() {
        // Ten rounds give chained effects room to settle, such as a service that starts an
        // activity which starts another service; work still pending after that waits for the next
        // pump.
        for (int round = 0; round < 10; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent i;
            while ((i = shadowOf(app).getNextStartedService()) != null) {
                String name = i.getComponent().getClassName();
                ServiceController<? extends Service> sc = services.get(name);
                // A service is built and created only when its class first starts; later intents
                // for that class go to the same instance.
                if (sc == null) {
                    Class<? extends Service> cls = (Class<? extends Service>) ReflectionHelpers.loadClass(getClass().getClassLoader(), name);
                    services.put(name, sc = Robolectric.buildService(cls, i).create());
                }
                // Every start command uses flags 0 and start id 1.
                sc.withIntent(i).startCommand(0, 1);
            }
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(AutoRecordCaptureActivity.class.getName())) {
                    activities.add(Robolectric.buildActivity(AutoRecordCaptureActivity.class, i).setup().get());
                } else {
                    opened.add(i);
                }
            }
            // Iterating over a copy allows removal; a service that stopped itself is destroyed and
            // forgotten, so its next start builds a new instance.
            for (String name : new ArrayList<>(services.keySet())) {
                if (shadowOf(services.get(name).get()).isStoppedBySelf()) services.remove(name).destroy();
            }
            activities.removeIf(Activity::isFinishing);
        }
    }

    /** The user answers the newest activity's screen-capture consent. */
    void consent(boolean ok) {
        // The request is read from the Flutter activity's shadow, and the result goes to the
        // newest tracked activity; if no request is pending, req is null and req.intent throws.
        ShadowActivity.IntentForResult req = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activities.get(activities.size() - 1)).receiveResult(req.intent,
                ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, ok ? new Intent() : null);
        pump();
    }

    void startBall() {
        call("startFloatingBall", null);
        ((FloatingBallView) ReflectionHelpers.getStaticField(AutoRecordBridge.class, "idleBallView")).performClick();
        // Whatever the click starts runs here, before the consent is answered.
        pump();
        consent(true);
    }

    ServiceController<AutoRecordAccessibilityService> connectA11y() {
        ServiceController<AutoRecordAccessibilityService> sc = Robolectric.buildService(AutoRecordAccessibilityService.class).create();
        services.put("a11y", sc);
        // Registered under "a11y" so pump notices a self-stop and tearDown destroys it;
        // onServiceConnected is called through reflection because nothing binds the service here.
        ReflectionHelpers.callInstanceMethod(sc.get(), "onServiceConnected");
        pump();
        return sc;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        // Arguments alternate key and value: map("a", 1, "b", 2) gives {a=1, b=2}; a later
        // duplicate key overwrites, an odd count throws on kv[i + 1], and a non-String key fails
        // the cast.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
