package app.platform;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import app.evdenia.WebViewCaptureTask;

import com.dravomex.mwledgerly.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import v7.NullChecks;

/**
 * The action chosen at construction fixes the one method an instance answers: 0 launchStore, 1
 * openPermissionSettings, any other value capture. Every other method name gets notImplemented.
 */
public final class NativeMethodHandler implements MethodChannel.MethodCallHandler {
    public final int action;
    public final MainActivity activity;

    public NativeMethodHandler(MainActivity activity, int i) {
        this.action = i;
        this.activity = activity;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        int i = this.action;
        String str = "";
        MainActivity mainActivity = this.activity;
        switch (i) {
            case 0:
                int i2 = MainActivity.DEFAULT_CODE;
                NullChecks.checkNotNull(call, "call");
                NullChecks.checkNotNull(result, "result");
                if (!NullChecks.areEqual(call.method, "launchStore")) {
                    result.notImplemented();
                    return;
                }
                String string = (String) call.argument("storePackage");
                if (string == null) {
                    string = "";
                }
                String string2 = (String) call.argument("appPackage");
                if (string2 != null) {
                    str = string2;
                }
                try {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse("market://details?id=".concat(str)));
                    intent.setPackage(string);
                    // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(268435456);
                    mainActivity.startActivity(intent);
                    result.success(Boolean.TRUE);
                    return;
                } catch (Exception e) {
                    Log.e("StoreLauncher", "Failed to open store: ".concat(string), e);
                    result.success(Boolean.FALSE);
                    return;
                }
            case 1:
                int i3 = MainActivity.DEFAULT_CODE;
                NullChecks.checkNotNull(call, "call");
                NullChecks.checkNotNull(result, "result");
                if (!NullChecks.areEqual(call.method, "openPermissionSettings")) {
                    result.notImplemented();
                    return;
                }
                String string3 = (String) call.argument("type");
                // A missing type falls back to "app".
                String str2 = string3 != null ? string3 : "app";
                try {
                    mainActivity.startActivity(mainActivity.createSettingsIntent(str2));
                    result.success(Boolean.TRUE);
                    return;
                } catch (Exception e2) {
                    Log.e("PermissionSettings", "Failed to open settings for: ".concat(str2), e2);
                    // If the type-specific screen cannot start, this app's details screen is tried
                    // instead, and it still answers true.
                    try {
                        Intent intent2 = new Intent(
                                "android.settings.APPLICATION_DETAILS_SETTINGS",
                                Uri.fromParts("package", mainActivity.getPackageName(), null));
                        intent2.addFlags(268435456);
                        mainActivity.startActivity(intent2);
                        result.success(Boolean.TRUE);
                        return;
                    } catch (Exception e3) {
                        Log.e("PermissionSettings", "Fallback also failed", e3);
                        result.success(Boolean.FALSE);
                        return;
                    }
                }
            default:
                NullChecks.checkNotNull(call, "call");
                NullChecks.checkNotNull(result, "result");
                if (!NullChecks.areEqual(call.method, "capture")) {
                    result.notImplemented();
                    return;
                }
                String url = (String) call.argument("url");
                if (url == null) {
                    url = "";
                }
                Boolean bool = (Boolean) call.argument("fullPage");
                // A missing fullPage counts as true.
                boolean fullPage = bool != null ? bool : true;
                // Either value may stay null and is passed on unchanged.
                Double cssContentHeight = (Double) call.argument("cssContentHeight");
                Double canvasDesignWidth = (Double) call.argument("canvasDesignWidth");
                mainActivity = this.activity;
                // The capture is posted to the UI thread with result, so no reply is sent here.
                mainActivity.getWindow().getDecorView().post( new WebViewCaptureTask(mainActivity, url, result, fullPage, cssContentHeight, canvasDesignWidth));
        }
    }
}
