package com.dravomex.mwledgerly

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import app.platform.NativeMethodHandler
import com.dravomex.mwledgerly.autorecord.AutoRecordBridge
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import segmentation.plugin.SegmentationPlugin

class MainActivity : FlutterActivity() {

    companion object {
        const val STORE_CHANNEL = "com.mwledgerly/store"
        const val PERMISSION_SETTINGS_CHANNEL = "com.mwledgerly/permission_settings"
        const val WEBVIEW_CAPTURE_CHANNEL = "com.mwledgerly/webview_capture"
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        val messenger = flutterEngine.dartExecutor.binaryMessenger
        MethodChannel(messenger, STORE_CHANNEL).setMethodCallHandler(NativeMethodHandler(this, 0))
        MethodChannel(messenger, PERMISSION_SETTINGS_CHANNEL).setMethodCallHandler(NativeMethodHandler(this, 1))
        MethodChannel(messenger, WEBVIEW_CAPTURE_CHANNEL).setMethodCallHandler(NativeMethodHandler(this, 2))
        flutterEngine.plugins.add(AutoRecordBridge())
        flutterEngine.plugins.add(SegmentationPlugin())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        recordRoute(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        recordRoute(intent)
    }

    // 通知或结果卡片带来的 route 交给 Dart 侧经 consumePendingDeepLink 取走
    private fun recordRoute(intent: Intent?) {
        intent?.getStringExtra("route")?.let { AutoRecordBridge.recordPendingDeepLink(it) }
    }

    /** 各权限类型对应的系统设置页；未知类型打开本应用详情页。 */
    fun createSettingsIntent(type: String): Intent {
        val packageUri = Uri.fromParts("package", packageName, null)
        val intent = when (type) {
            "overlay" -> Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, packageUri)
            "notification" -> Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
            "battery" -> Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
            "accessibility" -> Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
            else -> Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri)
        }
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}
