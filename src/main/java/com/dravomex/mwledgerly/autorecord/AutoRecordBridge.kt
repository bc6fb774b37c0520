/*
 * Connects a Flutter method channel to the app's Android auto-record parts: a floating ball
 * service, a notification-tile capture service and an accessibility service. onAttachedToEngine
 * creates the channel and preferences and installs callbacks on those services. Their state
 * changes come back through handler lambdas, which forward onServiceStateChanged to Dart and
 * release the matching mode in AutoRecordModeManager. onMethodCall dispatches Dart calls to
 * permission checks, service start and stop, stored settings and MediaProjection consent, and the
 * consent path needs the activity-bound helpers set in onAttachedToActivity. The idle floating
 * ball and a pending deep-link route live in the companion object, so every bridge instance shares
 * them and they outlive a detached engine.
 */
package com.dravomex.mwledgerly.autorecord

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.WindowManager
import androidx.core.app.NotificationManagerCompat
import com.dravomex.mwledgerly.R
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Flutter ↔ Android 无障碍/通知监听 双向 Channel Plugin
 */
class AutoRecordBridge : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    /**
     * Created in onAttachedToEngine. Because it is lateinit, anything that invokes it earlier,
     * such as sendPermissionChanged, throws.
     */
    private lateinit var channel: MethodChannel
    /**
     * Application context from the engine binding, so it outlives activity restarts. It is used
     * for services, notifications and the idle ball window.
     */
    private lateinit var context: Context
    /**
     * Set from the activity binding and cleared by both kinds of detach.
     */
    private var activity: Activity? = null
    /**
     * Both helpers are rebuilt for each attached activity. While they are null, helper-based calls
     * from Dart answer false, or a map of false values, instead of failing.
     */
    private var permissionHelper: PermissionHelper? = null
    private var screenCaptureHelper: ScreenCaptureHelper? = null
    /**
     * Opened on the same file the Flutter shared_preferences plugin uses, so values written here
     * are visible to Dart.
     */
    private lateinit var prefs: SharedPreferences

    /** 各服务回调的处理；服务持有的是其 Java 形式（[BridgeCallback] / [BridgeSupplier]）。 */
    private var floatingBallStateHandler: (Boolean) -> Unit = {}
    /**
     * These handlers stay no-ops until onAttachedToEngine replaces them, so a callback that
     * arrives earlier is ignored.
     */
    private var projectionExpiredHandler: () -> Unit = {}
    private var tileStateHandler: (Boolean) -> Unit = {}
    private var accessibilityStateHandler: (Boolean) -> Unit = {}

    companion object {
        /**
         * Must match the channel name used on the Dart side.
         */
        const val CHANNEL_NAME = "com.mwledgerly/auto_record"

        /**
         * Phase 1：空闲浮球及其所在的 [WindowManager]，仅经 [removeIdleBall] 移除。
         */
        @Volatile
        private var idleBallView: FloatingBallView? = null
        /**
         * Kept next to the view because removal must use the same WindowManager that added it.
         * Both fields are cleared together.
         */
        private var idleBallWindowManager: WindowManager? = null

        private const val SERVICE_STATUS_CHANNEL_ID = "auto_record_status_channel"
        /**
         * The same id is used by showServiceStatusNotification and by both cancel calls, so only
         * this notification is touched.
         */
        private const val SERVICE_STATUS_NOTIFICATION_ID = 9527

        /**
         * Because of the flutter. prefix, Dart reads this value under the key without that prefix.
         */
        private const val KEY_SERVICE_NOTIFICATION_ENABLED =
            "flutter.auto_record_service_notification_enabled"

        @Volatile
        private var pendingDeepLinkRoute: String? = null

        fun recordPendingDeepLink(route: String) {
            pendingDeepLinkRoute = route
        }

        /**
         * Hands the route out once: after recordPendingDeepLink, the first call returns that route
         * and a second call returns null. Dart pulls it through the consumePendingDeepLink channel
         * method.
         */
        fun consumePendingDeepLink(): String? {
            val r = pendingDeepLinkRoute
            pendingDeepLinkRoute = null
            return r
        }

        fun clearPendingDeepLink() {
            pendingDeepLinkRoute = null
        }

        /**
         * 将空闲球从 [WindowManager] 移除。
         */
        fun removeIdleBall() {
            // Nothing to do when no ball is shown.
            val v = idleBallView ?: return
            val wm = idleBallWindowManager
            if (wm != null) {
                // removeView can throw if the view is already detached. The error is swallowed so
                // the fields below are still cleared.
                try {
                    wm.removeView(v)
                } catch (_: Exception) {}
            }
            // Clearing both fields lets showIdleBall add a new ball later and makes
            // isFloatingBallIdleActive report false.
            idleBallView = null
            idleBallWindowManager = null
            Log.i("AutoRecord.Bridge", "Phase 1 空闲球已移除")
        }

        // Java 形式回调的入口
        @JvmStatic fun onFloatingBallStateChanged(bridge: AutoRecordBridge, active: Boolean): Any = bridge.floatingBallStateHandler(active)
        /**
         * Like the entry above, these only forward to the given bridge's current handler lambda or
         * private method. Before onAttachedToEngine, the handlers are still the default no-ops.
         */
        @JvmStatic fun onNotificationTileStateChanged(bridge: AutoRecordBridge, active: Boolean): Any = bridge.tileStateHandler(active)
        @JvmStatic fun onAccessibilityStateChanged(bridge: AutoRecordBridge, active: Boolean): Any = bridge.accessibilityStateHandler(active)
        @JvmStatic fun onMediaProjectionExpired(bridge: AutoRecordBridge): Any = bridge.projectionExpiredHandler()
        @JvmStatic fun handleIdleBallClick(bridge: AutoRecordBridge): Any = bridge.onIdleBallClicked()
        @JvmStatic fun replySuccessWithFlag(result: MethodChannel.Result, flag: Boolean): Any = result.success(flag)
        /**
         * The first-attach and reattach entries end in the same handler, so permission results are
         * treated alike in both cases.
         */
        @JvmStatic fun onActivityPermissionsResult(bridge: AutoRecordBridge, requestCode: Int, permissions: Array<String>, grantResults: IntArray) =
            bridge.handleRequestPermissionsResult(requestCode, permissions, grantResults)
        @JvmStatic fun onReattachedPermissionsResult(bridge: AutoRecordBridge, requestCode: Int, permissions: Array<String>, grantResults: IntArray) =
            bridge.handleRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Handles only request code 10088: it reports the notification permission outcome to Dart and
     * returns true. Every other code returns false.
     */
    private fun handleRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ): Boolean {
        when (requestCode) {
            10088 -> {
                // 0 is PackageManager.PERMISSION_GRANTED. An empty array, as when the request is
                // cancelled, counts as denied.
                val granted = grantResults.isNotEmpty() &&
                    grantResults[0] == 0
                sendPermissionChanged("notification", granted)
                return true
            }
        }
        return false
    }

    // region FlutterPlugin
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // The application context is kept rather than an activity, so services and windows started
        // here do not depend on an activity.
        context = binding.applicationContext
        // Flutter shared_preferences 默认前缀 flutter.（与 shared_preferences 一致）
        prefs = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
        // The handler is set at once, so Dart calls can arrive before any activity is attached.
        // This is why the branches that need the helpers check them for null.
        channel = MethodChannel(binding.binaryMessenger, CHANNEL_NAME)
        channel.setMethodCallHandler(this)

        // 注册调用层回调
        AutoRecordFloatingService.onServiceStateChanged = BridgeCallback(0, this)
        // Each state handler pushes the change to Dart and ignores channel errors, so a failed
        // send does not skip the mode bookkeeping that follows.
        floatingBallStateHandler = { active ->
            try {
                channel.invokeMethod(
                    "onServiceStateChanged",
                    mapOf("service" to "floatingBall", "active" to active)
                )
            } catch (_: Exception) {}
            if (!active) {
                // When the floating ball service reports inactive, its mode is released in
                // AutoRecordModeManager.
                AutoRecordModeManager.deactivate(ServiceType.FLOATING_BALL)
            }
        }
        AutoRecordFloatingService.onMediaProjectionExpired = BridgeSupplier(this, 0)
        // When the floating service reports an expired projection, the idle ball is shown again,
        // so a tap can start a new consent flow through onIdleBallClicked. showIdleBall does
        // nothing if a ball is already shown.
        projectionExpiredHandler = {
            Log.i("AutoRecord.Bridge", "MediaProjection 过期，恢复空闲小球")
            showIdleBall()
        }
        AutoRecordCaptureService.onServiceStateChanged = BridgeCallback(1, this)
        tileStateHandler = { active ->
            try {
                channel.invokeMethod(
                    "onServiceStateChanged",
                    mapOf("service" to "notificationTile", "active" to active)
                )
            } catch (_: Exception) {}
            if (active) {
                // When the capture service becomes active, the standalone status notification is
                // cancelled so the two are not shown together. enableServiceNotification likewise
                // posts it only while this service is not running.
                try {
                    val nm =
                        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    nm.cancel(SERVICE_STATUS_NOTIFICATION_ID)
                } catch (_: Exception) {}
            }
            if (!active) {
                AutoRecordModeManager.deactivate(ServiceType.NOTIFICATION_TILE)
            }
        }
        AutoRecordAccessibilityService.onServiceStateChanged = BridgeCallback(2, this)
        accessibilityStateHandler = { active ->
            try {
                channel.invokeMethod(
                    "onServiceStateChanged",
                    mapOf("service" to "accessibility", "active" to active)
                )
            } catch (_: Exception) {}
            if (!active) {
                AutoRecordModeManager.deactivate(ServiceType.ACCESSIBILITY)
            }
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Clearing the handler and every static service callback stops the services from calling
        // into this bridge after its channel is gone.
        channel.setMethodCallHandler(null)
        AutoRecordFloatingService.onServiceStateChanged = null
        AutoRecordFloatingService.onMediaProjectionExpired = null
        AutoRecordCaptureService.onServiceStateChanged = null
        AutoRecordAccessibilityService.onServiceStateChanged = null
    }
    // endregion

    // region ActivityAware
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
        permissionHelper = PermissionHelper(binding.activity)
        // The capture helper is registered for activity results so it receives the outcome of the
        // screen capture consent it launches.
        screenCaptureHelper = ScreenCaptureHelper(binding.activity).also {
            binding.addActivityResultListener(it)
        }
        // Registered so runtime permission results, such as the notification request, can be
        // reported to Dart through handleRequestPermissionsResult.
        binding.addRequestPermissionsResultListener(PermissionResultListener(this, 0))
    }

    override fun onDetachedFromActivityForConfigChanges() {
        // Only the activity is dropped here. The old helpers stay until
        // onReattachedToActivityForConfigChanges replaces them.
        activity = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
        // New helpers are built on the recreated activity, since the previous ones were built on
        // the old one.
        permissionHelper = PermissionHelper(binding.activity)
        screenCaptureHelper = ScreenCaptureHelper(binding.activity).also {
            binding.addActivityResultListener(it)
        }
        binding.addRequestPermissionsResultListener(PermissionResultListener(this, 1))
    }

    override fun onDetachedFromActivity() {
        // After a full detach both helpers are null, so activity-dependent calls from Dart answer
        // false.
        activity = null
        permissionHelper = null
        screenCaptureHelper = null
    }
    // endregion

    // region MethodChannel.MethodCallHandler
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Exceptions thrown synchronously by any branch are reported to Dart as INTERNAL_ERROR
        // with the exception message.
        try {
            when (call.method) {
                // ── 权限 ──
                "checkPermissions" -> {
                    // Without an activity no helper exists, so all three checks are reported as
                    // false rather than failing.
                    val helper = permissionHelper ?: run {
                        result.success(
                            mapOf(
                                "overlay" to false,
                                "notification" to false,
                                "batteryOptimizationDisabled" to false,
                            )
                        )
                        return
                    }
                    result.success(
                        mapOf(
                            "overlay" to helper.hasOverlayPermission(),
                            "notification" to helper.hasNotificationPermission(),
                            "batteryOptimizationDisabled" to helper.isBatteryOptimizationDisabled(),
                        )
                    )
                }

                "requestOverlayPermission" -> {
                    val helper = permissionHelper ?: run {
                        result.success(false)
                        return
                    }
                    helper.requestOverlayPermission()
                    // true means only that the request was made, not that the overlay permission
                    // was granted.
                    result.success(true)
                }

                "requestNotificationPermission" -> {
                    val helper = permissionHelper ?: run {
                        result.success(false)
                        return
                    }
                    helper.requestNotificationPermission()
                    // As with the overlay request, true does not mean the permission was granted.
                    result.success(true)
                }

                "isFloatingBallIdleActive" -> {
                    // Reads the static idle ball, so this is true only after addView in
                    // showIdleBall succeeded and before removeIdleBall runs.
                    result.success(idleBallView != null)
                }

                "openAccessibilitySettings" -> {
                    val helper = permissionHelper ?: run {
                        Log.w("AutoRecord.Bridge", "permissionHelper 为 null，无法打开无障碍设置")
                        result.success(false)
                        return
                    }
                    helper.openAccessibilitySettings()
                    result.success(true)
                }

                "openBatteryOptimization" -> {
                    val helper = permissionHelper
                    helper?.openBatteryOptimizationSettings()
                    result.success(true)
                }

                "openAutoStart" -> {
                    val helper = permissionHelper
                    // Without an activity the answer is false. Otherwise the helper's own boolean
                    // is passed through.
                    val opened = helper?.openAutoStartSettings() ?: false
                    result.success(opened)
                }

                "isAccessibilityEnabled" -> {
                    val helper = permissionHelper
                    result.success(helper?.hasAccessibilityPermission() ?: false)
                }

                "openPowerSavingSettings" -> {
                    val helper = permissionHelper
                    helper?.openPowerSavingSettings()
                    result.success(true)
                }

                "getManufacturer" -> {
                    result.success(PermissionHelper.getManufacturerName())
                }

                "getAndroidSdkVersion" -> {
                    result.success(Build.VERSION.SDK_INT)
                }

                // ── 服务控制 ──
                "isServiceRunning" -> {
                    // Reports only the floating service flag. An idle ball without the service
                    // counts as not running here; isFloatingBallIdleActive covers that case.
                    result.success(isFloatingBallRunning())
                }

                "startTileCaptureService" -> {
                    startTileCaptureService(result)
                }

                "stopTileCaptureService" -> {
                    stopTileCaptureService()
                    result.success(true)
                }

                "isTileCaptureRunning" -> {
                    result.success(AutoRecordCaptureService.serviceRunning)
                }

                "startFloatingBall" -> {
                    startFloatingBallService(result)
                }

                "stopFloatingBall" -> {
                    stopFloatingBallService()
                    result.success(true)
                }

                // ── 数据 ──
                "updateMonthlyStats" -> {
                    // A missing or null argument counts as 0.0. For example, a call with only
                    // expense stores income as 0.0.
                    val expense = call.argument<Double>("expense") ?: 0.0
                    val income = call.argument<Double>("income") ?: 0.0
                    StatsManager.getInstance(context).updateMonthlyStats(expense, income)
                    // 刷新通知上的监控中卡片（若处于监控状态）
                    if (AutoRecordCaptureService.serviceRunning) {
                        try {
                            val nm =
                                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                            val refreshIntent = android.content.Intent(
                                context,
                                AutoRecordCaptureService::class.java,
                            ).apply {
                                action = "com.mwledgerly.autorecord.REFRESH_NOTIFICATION"
                            }
                            context.startService(refreshIntent)
                        } catch (e: Exception) {
                            Log.w("AutoRecord.Bridge", "刷新通知失败: ${e.message}")
                        }
                    }
                    result.success(true)
                }

                // ── MediaProjection 授权 ──
                "reauthMediaProjection" -> {
                    // As with the other helper calls, no activity means false.
                    val helper = screenCaptureHelper ?: run {
                        result.success(false)
                        return
                    }
                    // The result is answered later inside this callback, not when onMethodCall
                    // returns.
                    helper.requestPermission { granted ->
                        if (granted && helper.getResultData() != null) {
                            val intent = android.content.Intent(
                                context,
                                AutoRecordFloatingService::class.java,
                            ).apply {
                                // The new resultCode and data reach the floating service through
                                // this action.
                                action = "com.mwledgerly.autorecord.UPDATE_PROJECTION"
                                putExtra("resultCode", helper.getResultCode())
                                putExtra("data", helper.getResultData())
                            }
                            context.startService(intent)
                            result.success(true)
                        } else {
                            result.success(false)
                        }
                    }
                }

                "requestMediaProjection" -> {
                    val helper = screenCaptureHelper ?: run {
                        result.success(false)
                        return
                    }
                    // Unlike reauthMediaProjection, no intent is sent to a service here. The Dart
                    // result goes to the helper together with the BridgeCallback.
                    helper.requestPermission(BridgeCallback(3, result))
                }

                // ── 服务栏通知 ──
                "isServiceNotificationEnabled" -> {
                    // Defaults to false when the flag was never written.
                    result.success(
                        prefs.getBoolean(KEY_SERVICE_NOTIFICATION_ENABLED, false),
                    )
                }

                "getEnabledApps" -> {
                    // The enabled app list lives in a separate preferences file, not the Flutter
                    // one. Dart therefore cannot read it through shared_preferences and uses this
                    // method and updateEnabledApps instead.
                    val p = context.getSharedPreferences("auto_record_a11y_stats", Context.MODE_PRIVATE)
                    // When the key is absent, the supported package set is returned. A saved empty
                    // set stays empty, so after saving an empty list this returns an empty list
                    // rather than the default.
                    val saved = p.getStringSet(
                        "enabled_apps",
                        AutoRecordAccessibilityService.SUPPORTED_PACKAGES,
                    ) ?: AutoRecordAccessibilityService.SUPPORTED_PACKAGES
                    result.success(saved.toList())
                }

                "updateEnabledApps" -> {
                    val list = call.argument<List<String>>("apps")
                    if (list != null) {
                        val p = context.getSharedPreferences("auto_record_a11y_stats", Context.MODE_PRIVATE)
                        // toSet drops duplicates, so a list with the same package twice is stored
                        // once. apply writes in the background.
                        p.edit().putStringSet("enabled_apps", list.toSet()).apply()
                        Log.i("AutoRecord.Bridge", "已更新识别场景启用列表: $list")
                        result.success(true)
                    } else {
                        // A missing or null apps argument is reported as a Dart error, not as
                        // false.
                        result.error("INVALID_ARGS", "apps 参数无效", null)
                    }
                }

                "enableServiceNotification" -> {
                    // The flag is stored first, so it persists even when the notification is not
                    // posted right now.
                    prefs.edit()
                        .putBoolean(KEY_SERVICE_NOTIFICATION_ENABLED, true)
                        .apply()
                    // While the capture service runs, the standalone notification is not posted.
                    // The tile handler also cancels it when that service becomes active.
                    if (!AutoRecordCaptureService.serviceRunning) {
                        showServiceStatusNotification()
                    }
                    result.success(true)
                }

                "disableServiceNotification" -> {
                    prefs.edit()
                        .putBoolean(KEY_SERVICE_NOTIFICATION_ENABLED, false)
                        .apply()
                    val nm =
                        context.getSystemService(Context.NOTIFICATION_SERVICE)
                            as NotificationManager
                    // 只取消服务状态通知，不 cancelAll()
                    nm.cancel(SERVICE_STATUS_NOTIFICATION_ID)
                    result.success(true)
                }

                "consumePendingDeepLink" -> {
                    result.success(consumePendingDeepLink())
                }

                // ── 模式管理 ──
                "getActiveAutoRecordMode" -> {
                    // The enum name is sent, so Dart compares the mode as a string.
                    result.success(
                        AutoRecordModeManager.getActiveMode().name,
                    )
                }

                "stopActiveAutoRecordMode" -> {
                    AutoRecordModeManager.stopAllModes(context)
                    result.success(true)
                }

                else -> result.notImplemented()
            }
        } catch (e: Exception) {
            Log.e("AutoRecord.Bridge", "MethodCall '${call.method}' 异常: ${e.message}")
            result.error("INTERNAL_ERROR", e.message, null)
        }
    }
    // endregion

    // region 回调
    fun sendPermissionChanged(type: String, granted: Boolean) {
        // Must be called only after onAttachedToEngine, since channel is lateinit.
        channel.invokeMethod(
            "onPermissionChanged",
            mapOf("type" to type, "granted" to granted),
        )
    }

    fun sendServiceStateChanged(service: String, active: Boolean) {
        // Sends the same payload shape as the state handlers, but without their try/catch or the
        // AutoRecordModeManager step.
        channel.invokeMethod(
            "onServiceStateChanged",
            mapOf("service" to service, "active" to active),
        )
    }
    // endregion

    // region 内部方法
    private fun isFloatingBallRunning(): Boolean =
        AutoRecordFloatingService.serviceRunning

    private fun startFloatingBallService(result: MethodChannel.Result) {
        // Checks run in this order: overlay permission, then conflict with the accessibility mode,
        // then whether a ball or service already exists. The first failing check answers false.
        if (!Settings.canDrawOverlays(context)) {
            Log.w("AutoRecord.Bridge", "悬浮窗权限未授予，无法启动悬浮球")
            result.success(false)
            return
        }
        // The floating ball is refused while the accessibility service runs, so the two modes are
        // not started together.
        if (AutoRecordModeManager.isAccessibilityRunning()) {
            Log.w("AutoRecord.Bridge", "无障碍服务运行中，拒绝启动悬浮球")
            result.success(false)
            return
        }
        // This start shows only the idle ball and does not launch the floating service. A tap on
        // the ball leads to capture consent through onIdleBallClicked.
        if (idleBallView == null && !AutoRecordFloatingService.serviceRunning) {
            showIdleBall()
            result.success(true)
            return
        }
        // A repeat start while the ball or service exists still answers true, so Dart sees
        // success.
        Log.w("AutoRecord.Bridge", "悬浮球已在运行，忽略重复启动")
        result.success(true)
    }

    /**
     * Uses the same order of checks as startFloatingBallService, plus a required notification
     * permission.
     */
    private fun startTileCaptureService(result: MethodChannel.Result) {
        if (!Settings.canDrawOverlays(context)) {
            result.success(false)
            return
        }
        if (AutoRecordModeManager.isAccessibilityRunning()) {
            Log.w("AutoRecord.Bridge", "无障碍服务运行中，拒绝启动通知卡片")
            result.success(false)
            return
        }
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            Log.w("AutoRecord.Bridge", "通知权限未授予，无法启动通知卡片服务")
            result.success(false)
            return
        }
        // The answer tells only whether the start call threw, not whether the service stayed up
        // afterwards.
        result.success(launchTileService(screenCaptureHelper))
    }

    private fun launchTileService(screenCaptureHelper: ScreenCaptureHelper?): Boolean {
        val intent = Intent(context, AutoRecordCaptureService::class.java).apply {
            action = "com.mwledgerly.autorecord.CAPTURE_START"
        }
        return try {
            // From API 26, startForegroundService is used, after which the service must call
            // startForeground within the system time limit.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
            true
        } catch (e: Exception) {
            Log.e("AutoRecord.Bridge", "启动通知卡片服务失败: ${e.message}")
            false
        }
    }

    /**
     * 空闲球被点击：通过 [AutoRecordCaptureActivity] 发起 MediaProjection 授权。
     */
    private fun onIdleBallClicked() {
        Log.d("AutoRecord.Bridge", "空闲球被点击，启动 MediaProjection 授权")
        val captureIntent = android.content.Intent(context, AutoRecordCaptureActivity::class.java).apply {
            // NEW_TASK is required because the activity is started from the application context
            // rather than from an activity.
            flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra("mode_floating_ball", true)
        }
        context.startActivity(captureIntent)
    }

    /**
     * Phase 1：将空闲球加入 [WindowManager]，点击时交给 [onIdleBallClicked]。
     */
    private fun showIdleBall() {
        // Prevents a second ball from being added over the first.
        if (idleBallView != null) return
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // Recorded before addView so removeIdleBall later uses the same manager.
        idleBallWindowManager = wm
        val ball = FloatingBallView(
            context = context,
            windowManager = wm,
            onClick = BridgeSupplier(this, 1),
            systemAlertForIdleBall = true,
        )
        try {
            wm.addView(ball, ball.windowLayoutParams)
            // The view is stored only after addView succeeds, so a failed add leaves no ball
            // registered and a later call can try again.
            idleBallView = ball
            Log.i("AutoRecord.Bridge", "Phase 1 空闲球已显示")
        } catch (e: Exception) {
            Log.e("AutoRecord.Bridge", "添加空闲球失败: ${e.message}")
        }
    }

    /**
     * 在系统通知栏显示服务运行中通知。
     */
    private fun showServiceStatusNotification() {
        val nm =
            context.getSystemService(Context.NOTIFICATION_SERVICE)
                as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8 and later, the channel must exist before notify. It is created only
            // when missing, so a channel that already exists is left as it is.
            if (nm.getNotificationChannel(SERVICE_STATUS_CHANNEL_ID) == null) {
                val ch = NotificationChannel(
                    SERVICE_STATUS_CHANNEL_ID,
                    "自动记账服务",
                    NotificationManager.IMPORTANCE_LOW,
                ).apply { setShowBadge(false) }
                nm.createNotificationChannel(ch)
            }
        }
        val launchIntent =
            context.packageManager.getLaunchIntentForPackage(context.packageName)
        // Tapping the notification opens the app's launch activity. FLAG_IMMUTABLE is mandatory
        // from Android 12, and UPDATE_CURRENT refreshes an existing PendingIntent with request
        // code 0.
        val pi = PendingIntent.getActivity(
            context,
            0,
            launchIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val builder =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification.Builder(context, SERVICE_STATUS_CHANNEL_ID)
            } else {
                @Suppress("DEPRECATION")
                Notification.Builder(context)
            }
        // Marked ongoing, so the user cannot swipe it away. disableServiceNotification, or the
        // capture service becoming active, removes it.
        val notification =
            builder
                .setSmallIcon(R.drawable.ic_qs_tile)
                .setContentTitle("自动记账服务运行中")
                .setContentText("正在监听支付通知，自动帮你记账")
                .setOngoing(true)
                .setContentIntent(pi)
                .build()
        // The same id is used on every call, so a repeat call replaces the notification instead of
        // adding another.
        nm.notify(SERVICE_STATUS_NOTIFICATION_ID, notification)
    }

    /**
     * Ends both phases: the idle ball is removed at once, a running service is asked to stop
     * through an intent, and any capture data held by the helper is released.
     */
    private fun stopFloatingBallService() {
        // 移除 Phase 1 空闲球
        removeIdleBall()
        // 通过 Intent 通知服务自行清理
        if (AutoRecordFloatingService.serviceRunning) {
            val intent = Intent(context, AutoRecordFloatingService::class.java).apply {
                action = "com.mwledgerly.autorecord.STOP"
            }
            // Sent only while the service flag is set, so stopping when only the idle ball exists
            // does not create the service through startService.
            context.startService(intent)
        }
        // Skipped when no activity-bound helper exists.
        screenCaptureHelper?.release()
    }

    /**
     * Unlike the floating ball stop, CAPTURE_STOP is sent without checking serviceRunning, and the
     * capture helper is released afterwards.
     */
    private fun stopTileCaptureService() {
        val intent = Intent(context, AutoRecordCaptureService::class.java).apply {
            action = "com.mwledgerly.autorecord.CAPTURE_STOP"
        }
        context.startService(intent)
        // 通知模式停止时释放 MediaProjection
        screenCaptureHelper?.release()
    }
    // endregion

}
