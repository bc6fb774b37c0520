// Stand-in for the Flutter engine: an in-memory messenger whose Dart side is played by the host
// (see host.AppHost), and the plugin registry that attaches plugins to it and to the activity.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FlutterEngine implements PluginRegistry {
    /** The Dart side: receives every native → Dart invokeMethod. */
    public interface DartSide {
        void onInvoke(String channel, String method, Object arguments, MethodChannel.Result callback);
    }

    public static volatile DartSide dartSide;

    private final Context context;
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    private final List<FlutterPlugin> plugins = new ArrayList<>();
    private ActivityPluginBinding activityBinding;
    private final BinaryMessenger messenger = new BinaryMessenger() {
        @Override
        public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
            if (handler == null) handlers.remove(channel);
            else handlers.put(channel, handler);
        }

        @Override
        public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result callback) {
            DartSide side = dartSide;
            if (side != null) side.onInvoke(channel, method, arguments, callback);
        }
    };
    private final DartExecutor dartExecutor = new DartExecutor(messenger);

    public FlutterEngine(Context context) {
        this.context = context.getApplicationContext();
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return this;
    }

    @Override
    public void add(FlutterPlugin plugin) {
        plugins.add(plugin);
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(context, messenger));
        if (activityBinding != null && plugin instanceof ActivityAware) {
            ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
        }
    }

    @Override
    public boolean has(Class<? extends FlutterPlugin> pluginClass) {
        for (FlutterPlugin p : plugins) if (pluginClass.isInstance(p)) return true;
        return false;
    }

    public ActivityPluginBinding attachToActivity(Activity activity) {
        activityBinding = new ActivityPluginBinding(activity);
        for (FlutterPlugin p : plugins) {
            if (p instanceof ActivityAware) ((ActivityAware) p).onAttachedToActivity(activityBinding);
        }
        return activityBinding;
    }

    public void detachFromActivity() {
        for (FlutterPlugin p : plugins) {
            if (p instanceof ActivityAware) ((ActivityAware) p).onDetachedFromActivity();
        }
        activityBinding = null;
    }

    /** A Dart → native call on a channel; answers notImplemented when nothing handles the channel. */
    public void dispatch(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) result.notImplemented();
        else handler.onMethodCall(call, result);
    }
}
