/*
 * Answers Flutter method-channel calls for the host activity. The action fixed at construction
 * decides which single method name an instance accepts: opening an app's store page, opening a
 * settings screen, or capturing a web page. Any other method name gets notImplemented. The store
 * and settings paths report failure as a Boolean false rather than a channel error. The capture
 * path passes the result object to a task posted on the window's decor view and does not reply
 * itself.
 */
package app.platform;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import app.evdenia.WebViewCaptureTask;

import com.dravomex.mwledgerly.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import v7.NullChecks;

public final class NativeMethodHandler implements MethodChannel.MethodCallHandler {
    /**
     * Chooses the branch in onMethodCall: 0 is the store launch, 1 is the permission settings, and
     * every other value is the capture.
     */
    public final int action;
    public final MainActivity activity;

    public NativeMethodHandler(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Declared before the switch, but only the store branch reads it. It falls back to empty
        // when the appPackage argument is absent.
        String appPackage = "";
        MainActivity mainActivity = this.activity;
        switch (this.action) {
            case 0:
                NullChecks.checkNotNull(call, "call");
                NullChecks.checkNotNull(result, "result");
                if (!NullChecks.areEqual(call.method, "launchStore")) {
                    result.notImplemented();
                    return;
                }
                String storePackage = (String) call.argument("storePackage");
                if (storePackage == null) {
                    storePackage = "";
                }
                String appPackageArgument = (String) call.argument("appPackage");
                if (appPackageArgument != null) {
                    appPackage = appPackageArgument;
                }
                try {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse("market://details?id=".concat(appPackage)));
                    // Limits the view intent to the app named by storePackage rather than letting
                    // the system pick a handler.
                    intent.setPackage(storePackage);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mainActivity.startActivity(intent);
                    result.success(Boolean.TRUE);
                    return;
                } catch (Exception e) {
                    Log.e("StoreLauncher", "Failed to open store: ".concat(storePackage), e);
                    result.success(Boolean.FALSE);
                    return;
                }
            case 1:
                NullChecks.checkNotNull(call, "call");
                NullChecks.checkNotNull(result, "result");
                if (!NullChecks.areEqual(call.method, "openPermissionSettings")) {
                    result.notImplemented();
                    return;
                }
                String type = (String) call.argument("type");
                // Defaults to "app" when no type is given.
                String settingsType = type != null ? type : "app";
                try {
                    mainActivity.startActivity(mainActivity.createSettingsIntent(settingsType));
                    result.success(Boolean.TRUE);
                    return;
                } catch (Exception e2) {
                    Log.e("PermissionSettings", "Failed to open settings for: ".concat(settingsType), e2);
                    try {
                        // Builds a package: URI from the activity's own package name, so the
                        // details screen shown is this app's.
                        Intent intent2 = new Intent(
                                "android.settings.APPLICATION_DETAILS_SETTINGS",
                                Uri.fromParts("package", mainActivity.getPackageName(), null));
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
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
                Boolean fullPageArgument = (Boolean) call.argument("fullPage");
                // Full-page capture is the default when the argument is missing.
                boolean fullPage = fullPageArgument != null ? fullPageArgument : true;
                // Both sizes stay null when absent and are passed to the task unchanged.
                Double cssContentHeight = (Double) call.argument("cssContentHeight");
                Double canvasDesignWidth = (Double) call.argument("canvasDesignWidth");
                // View.post runs the capture later on the UI thread, and this method returns
                // without answering the result.
                mainActivity.getWindow().getDecorView().post( new WebViewCaptureTask(mainActivity, url, result, fullPage, cssContentHeight, canvasDesignWidth));
        }
    }
}
