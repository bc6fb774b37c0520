/*
 * Runs a foreground service that keeps an ongoing notification showing this month's expense and
 * income, with an analyze button that starts a one-shot screenshot and recognition flow.
 * Lifecycle, notification layout and the recognition pipeline come from an anonymous
 * BaseAutoRecordService held in core, created and attached in onCreate; if attach refuses, the
 * service stops itself. A capture needs a fresh grant passed in by ACTION_START_CAPTURE: the
 * service is promoted to the mediaProjection foreground type, a ServiceScreenCapture is built, and
 * triggerCapture runs. Each capture ends by releasing the projection and demoting the service back
 * to the idle type, so every new capture needs a new grant.
 */
package com.dravomex.mwledgerly.autorecord

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Bitmap
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.IBinder
import android.util.Log
import android.widget.RemoteViews
import com.dravomex.mwledgerly.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 通知栏卡片截屏识别前台服务
 *
 * 通过 BaseAutoRecordService 复用识别管道，仅保留差异化逻辑：
 * - 两个独立 RemoteViews（默认紧凑 + 展开，均显示本月收支）
 * - MediaProjection 截屏
 * - 无障碍服务静默截屏优先策略
 *
 * ## 生命周期
 * 服务启动后以 specialUse 类型进入前台状态，不做任何后台截屏。
 * 用户点击通知栏"分析"时触发截屏识别流程。
 */
class AutoRecordCaptureService : Service() {

    /**
     * serviceRunning and onServiceStateChanged are static, so they can be read or set without a
     * reference to the service instance.
     */
    companion object {
        private const val TAG = "AutoRecord.CaptureService"
        const val CHANNEL_ID = "auto_record_tile_channel"
        /**
         * Every startForeground and notify call uses this single id, so each change of foreground
         * type replaces the same notification rather than adding another.
         */
        const val NOTIFICATION_ID = 20002

        // 最小触发间隔（毫秒），防止通知栏按钮重复快速点击
        private const val MIN_TRIGGER_INTERVAL_MS = 2000L

        // 无障碍截屏超时（毫秒）
        private const val A11Y_CAPTURE_TIMEOUT_MS = 3000L

        // Intent Extra 键名
        const val EXTRA_RESULT_CODE = "resultCode"
        /**
         * Holds the grant Intent. ACTION_START_CAPTURE reads it as a parcelable and passes it to
         * getMediaProjection together with EXTRA_RESULT_CODE.
         */
        const val EXTRA_DATA = "data"

        // Intent Action
        const val ACTION_START = "com.mwledgerly.autorecord.CAPTURE_START"
        const val ACTION_CAPTURE = "com.mwledgerly.autorecord.CAPTURE_TRIGGER"
        const val ACTION_OPEN_APP = "com.mwledgerly.autorecord.OPEN_APP"
        const val ACTION_STOP = "com.mwledgerly.autorecord.CAPTURE_STOP"
        /** 携带 MediaProjection 授权结果启动，初始化后触发一次截屏识别 */
        const val ACTION_START_CAPTURE = "com.mwledgerly.autorecord.CAPTURE_START_WITH_CAPTURE"
        /** 刷新月度统计通知 */
        const val ACTION_REFRESH_NOTIFICATION = "com.mwledgerly.autorecord.REFRESH_NOTIFICATION"

        /** 服务运行状态 */
        @Volatile var serviceRunning: Boolean = false
            /**
             * Only this class writes the flag. It turns true at the start of onCreate, before the
             * attach check, and false in onDestroy.
             */
            private set

        /**
         * 服务状态变更回调（静态，Activity 销毁后仍可接收）。
         */
        var onServiceStateChanged: ((isActive: Boolean) -> Any?)? = null
    }

    // ─── MediaProjection 截屏辅助 ────
    private var screenCaptureHelper: ServiceScreenCapture? = null

    /** 服务是否正在运行 */
    private var isRunning = false

    /** 上次触发截屏的时间戳（用于防抖） */
    private var lastTriggerTime = 0L

    // ─── 核心引用 ─────────────────────────────────────────────
    /** 核心逻辑实例，所有业务逻辑委托给此对象 */
    private lateinit var core: BaseAutoRecordService

    /**
     * The flags and the callback are set before attach. A start that is refused therefore reports
     * true and then false once stopSelf leads to onDestroy.
     */
    override fun onCreate() {
        super.onCreate()
        isRunning = true
        serviceRunning = true
        onServiceStateChanged?.invoke(true)

        // 模式互斥：启动时检测无障碍服务是否已在运行
        core = object : BaseAutoRecordService() {
            // These overrides point the shared base at this service's notification channel, its
            // notification id and the tile mode.
            override val tag = TAG
            override val channelId = CHANNEL_ID
            override val notificationId = NOTIFICATION_ID
            override val channelNameResId = R.string.autorecord_tile_channel_name
            override val channelDescResId = R.string.autorecord_tile_channel_desc
            override val serviceType = ServiceType.NOTIFICATION_TILE

            override fun onServiceReady() {
                super.onServiceReady()
            }
            override fun onServiceDestroy() {}

            // The foreground helpers below use this builder, and it is also reached through core.
            // It rebuilds both PendingIntents and both views each time. monthlyExpense and
            // monthlyIncome are formatted with two decimals in the default locale, so 1234.5
            // becomes "1234.50".
            override fun buildNotification(
                contentText: String?,
            ): Notification {
                // When a caller passes null, the default tile text is used, so the notification
                // always has content text.
                val text = contentText ?: getString(R.string.autorecord_tile_content)
                val formattedExpense = String.format("%.2f", monthlyExpense)
                val formattedIncome = String.format("%.2f", monthlyIncome)

                // "分析"按钮 PendingIntent
                val triggerCaptureIntent = Intent(
                    this@AutoRecordCaptureService,
                    AutoRecordCaptureActivity::class.java,
                ).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    putExtra("trigger_capture_only", true)
                    putExtra("from_notification", true)
                }
                // Request code 2 keeps this PendingIntent apart from the open-app one, which uses
                // 0. FLAG_UPDATE_CURRENT replaces the extras each time the notification is
                // rebuilt.
                val triggerCapturePending = PendingIntent.getActivity(
                    this@AutoRecordCaptureService,
                    2,
                    triggerCaptureIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                )

                // 通知点击：打开应用的自动记账页
                val openAppIntent = packageManager
                    .getLaunchIntentForPackage(packageName)
                    ?.apply {
                        putExtra("route", "/auto-record")
                        // CLEAR_TOP together with SINGLE_TOP brings back an existing app task and
                        // delivers the route extra to it, instead of stacking a second copy.
                        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    }
                val openAppPending = PendingIntent.getActivity(
                    this@AutoRecordCaptureService,
                    0,
                    openAppIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                )

                // 构建两个独立的 RemoteViews（默认与展开）
                val collapsedViews = RemoteViews(
                    this@AutoRecordCaptureService.packageName,
                    R.layout.auto_record_notification_collapsed,
                ).apply {
                    setTextViewText(R.id.stats_expense_compact, formattedExpense)
                    setTextViewText(R.id.stats_income_compact, formattedIncome)
                    // The same button is wired in both layouts, so analyze works whether the
                    // notification is collapsed or expanded.
                    setOnClickPendingIntent(R.id.btn_trigger_capture, triggerCapturePending)
                }

                val expandedViews = RemoteViews(
                    this@AutoRecordCaptureService.packageName,
                    R.layout.auto_record_notification_expanded,
                ).apply {
                    setTextViewText(R.id.stats_expense, formattedExpense)
                    setTextViewText(R.id.stats_income, formattedIncome)
                    setOnClickPendingIntent(R.id.btn_trigger_capture, triggerCapturePending)
                }

                // Channels exist from Android O onward. Older versions use the deprecated
                // constructor that takes no channel.
                val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Notification.Builder(this@AutoRecordCaptureService, CHANNEL_ID)
                } else {
                    @Suppress("DEPRECATION")
                    Notification.Builder(this@AutoRecordCaptureService)
                }

                // setOngoing keeps the card from being swiped away. DecoratedCustomViewStyle
                // places the custom views inside the system header.
                return builder
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(getString(R.string.autorecord_tile_title))
                    .setContentText(text)
                    .setContentIntent(openAppPending)
                    .setOngoing(true)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setCustomContentView(collapsedViews)                      // 默认紧凑视图
                    .setCustomBigContentView(expandedViews)                    // 展开视图
                    .setStyle(Notification.DecoratedCustomViewStyle())
                    .build()
            }
        }
        // When attach returns false, the log reports the accessibility mode as already running.
        // The error is shown, isRunning is cleared so that onStartCommand ignores the pending
        // command, and the service stops.
        if (!core.attach(this)) {
            Log.e(TAG, "模式互斥拒绝启动：无障碍服务运行中")
            core.showErrorAfterDetach(
                getString(R.string.autorecord_mode_conflict_decline),
            )
            isRunning = false
            stopSelf()
            return
        }
    }

    /**
     * The status flag and the callback are cleared first, then core is detached and any projection
     * that is still held is released. The counters come from core.
     */
    override fun onDestroy() {
        isRunning = false
        serviceRunning = false
        onServiceStateChanged?.invoke(false)
        core.detach()
        releaseProjection()
        Log.i(TAG, "通知卡片服务销毁 [总截屏${core.captureCount}次, 成功${core.successCount}次, 总支出¥${String.format("%.2f", core.dailyTotal)}]")
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // 系统重启被杀的前台服务时 intent 可能为 null，
        // 此时 MediaProjection 已失效，无法重新初始化，直接停止服务。
        if (intent == null) {
            Log.w(TAG, "系统重启服务但 intent 为 null，MediaProjection 已失效，停止服务")
            stopSelf()
            return START_NOT_STICKY
        }
        // A start refused in onCreate (mode conflict) still receives its command; it does nothing.
        if (!isRunning) return START_NOT_STICKY

        // An action that matches none of these branches changes nothing but still returns
        // START_STICKY.
        when (intent.action) {
            ACTION_START -> {
                // 服务启动时立即进入前台状态（specialUse 类型），
                // 仅显示通知，不创建投影、不初始化截屏。
                startForegroundIdle()

                // 启动时拉取本月统计显示在通知中
                core.scope.launch {
                    // The fetch runs on core.scope. If it returns null, the notification keeps the
                    // figures it already had.
                    val stats = AutoRecordNetworkHelper.fetchMonthlyStats(this@AutoRecordCaptureService)
                    if (stats != null) {
                        core.updateMonthlyStats(stats.first, stats.second)
                        core.updateNotificationStats()
                    }
                }
            }
            // Runs without a new grant. Because every capture releases its projection, this
            // normally reaches the invalid-projection error unless a helper is still held.
            ACTION_CAPTURE -> {
                triggerCapture()
            }
            ACTION_OPEN_APP -> {
                core.openApp()
            }
            ACTION_STOP -> {
                stopSelf()
            }
            ACTION_REFRESH_NOTIFICATION -> {
                core.updateNotificationStats()
            }
            ACTION_START_CAPTURE -> {
                // 携带授权结果：初始化 MediaProjection 后触发一次截屏识别
                val resultCode = intent.getIntExtra(EXTRA_RESULT_CODE, 0)
                @Suppress("DEPRECATION")
                val rawData = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // From Tiramisu onward the typed overload is used. Older versions fall back to
                    // the deprecated untyped call.
                    intent.getParcelableExtra(EXTRA_DATA, Intent::class.java)
                } else {
                    intent.getParcelableExtra(EXTRA_DATA)
                }

                // On Android 14 and later, the service must already be a mediaProjection
                // foreground service before getMediaProjection is called. That is why promotion
                // comes before initScreenCapture.
                try {
                    promoteToMediaProjectionForeground()
                } catch (e: SecurityException) {
                    Log.e(TAG, "前台服务提升为 mediaProjection 被拒绝: ${e.message}")
                    core.showError(getString(R.string.autorecord_a11y_rights_invalid))
                    return START_NOT_STICKY
                }

                // If initialization fails after promotion, the service is demoted back to idle so
                // it does not stay in the mediaProjection type without a projection.
                val success = initScreenCapture(resultCode, rawData)
                if (!success) {
                    Log.e(TAG, "MediaProjection 初始化失败")
                    core.showError(getString(R.string.autorecord_a11y_rights_invalid))
                    demoteToIdleForeground()
                    return START_NOT_STICKY
                }
                triggerCapture()
            }
        }
        // 返回 START_STICKY，系统被杀后自动重启
        return START_STICKY
    }

    /**
     * Returning null means the service can only be started, not bound.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * 用户划走 App 时不停止服务。
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        // Only logs. Removing the task does not stop the service; stopping happens through
        // ACTION_STOP or stopSelf.
        Log.w(TAG, "App 被划走，服务保持运行")
        super.onTaskRemoved(rootIntent)
    }

    // ─── MediaProjection 初始化 ──────────────────────────────────

    /**
     * 启动前台服务时调用：以 specialUse 类型进入前台状态（仅显示通知，无截屏）。
     * 不可用时降级为普通前台。
     */
    private fun startForegroundIdle() {
        // The channel is created before the notification is built, because on Android O and later
        // startForeground needs the channel to exist. The value returned by
        // createNotificationChannel is discarded.
        val notification = core.createNotificationChannel().let { core.buildNotification() }

        // Android 14+：以 specialUse 类型启动前台
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Android 14 and later require a declared type. If specialUse throws, execution falls
            // through to the untyped startForeground below.
            try {
                startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE)
                return
            } catch (e: Exception) {
                Log.w(TAG, "specialUse 启动失败，降级普通前台: ${e.message}")
            }
        }
        startForeground(NOTIFICATION_ID, notification)
    }

    /**
     * 获取 MediaProjection 前调用：将前台服务提升为 mediaProjection 类型。
     */
    private fun promoteToMediaProjectionForeground() {
        val notification = core.buildNotification()
        // The mediaProjection foreground type exists from Android Q onward. Earlier versions use
        // the untyped call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
    }

    /**
     * 初始化 MediaProjection 截屏（含 token 有效性校验）。
     * @return 成功初始化（MediaProjection 有效）返回 true；参数无效或 token 已失效返回 false
     */
    private fun initScreenCapture(resultCode: Int, data: Intent?): Boolean {
        // Any result other than RESULT_OK, such as a cancelled permission dialog, counts as an
        // invalid grant.
        if (resultCode != Activity.RESULT_OK || data == null) {
            Log.e(TAG, "MediaProjection 参数无效 [resultCode=$resultCode]")
            return false
        }

        // 获取 MediaProjection，捕获 Token 消费/重用异常
        val mediaProjection = try {
            val projectionManager = getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
            // A grant Intent can only be used once. Reusing it throws SecurityException, which is
            // caught here and returned as false.
            projectionManager.getMediaProjection(resultCode, data)
        } catch (e: SecurityException) {
            Log.e(TAG, "MediaProjection token 已失效/被消费: ${e.message}")
            return false
        }

        if (mediaProjection == null) {
            Log.e(TAG, "MediaProjection 获取失败")
            return false
        }

        // The helper owns the projection from here until releaseProjection clears it. A helper
        // from an earlier grant is released first, so two projections are never held at once.
        screenCaptureHelper?.release()
        // The helper is created with core's windowManager.
        screenCaptureHelper = ServiceScreenCapture(this, mediaProjection, core.windowManager)
        return true
    }

    /** 释放 MediaProjection 资源 */
    private fun releaseProjection() {
        screenCaptureHelper?.release()
        // Clearing the field means triggerCapture sees null and reports that a new grant is
        // needed.
        screenCaptureHelper = null
    }

    /**
     * 释放投影并将前台服务从 mediaProjection 降级为 specialUse。
     */
    fun releaseProjectionAndDemote() {
        // A public wrapper around demoteToIdleForeground. Inside this class, triggerCapture uses
        // it on every exit path that follows a valid check.
        demoteToIdleForeground()
    }

    /**
     * 降级：释放投影，将前台服务类型改为 specialUse，
     * 移除 mediaProjection 类型。
     */
    private fun demoteToIdleForeground() {
        // The projection is released before the type change, so the service never holds a
        // projection without the mediaProjection type.
        releaseProjection()
        // 始终移除 mediaProjection 类型，降级为 specialUse
        val notification = core.buildNotification()
        // On Android 14 and later, calling startForeground again with specialUse replaces the
        // mediaProjection type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            try {
                startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE)
                return
            } catch (e: Exception) {
                Log.w(TAG, "specialUse 降级失败，降级普通前台: ${e.message}")
            }
        }
        // 低版本或 specialUse 不可用：仅更新通知
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // On older versions, or when specialUse fails, the notification is only refreshed and the
        // foreground type stays as it was.
        nm.notify(NOTIFICATION_ID, notification)
    }

    // ─── 触发截屏识别 ────────────────────────────────────────────

    /**
     * 用户点击「分析」后触发截屏。
     *
     * 执行前重新校验 MediaProjection 有效性，
     * 失效时通知用户重新授权，防止静默失败。
     */
    private fun triggerCapture() {
        // 防重入: the running flow has already released its projection, so a grant that arrived
        // meanwhile is released unused.
        if (core.isProcessing()) { releaseProjectionAndDemote(); return }

        // Debounce example: lastTriggerTime is 10000 and a tap comes at 11500, giving 1500, which
        // is under 2000, so the tap is ignored. The time is recorded before the projection check,
        // so a failed attempt also starts the window.
        val now = System.currentTimeMillis()
        if (now - lastTriggerTime < MIN_TRIGGER_INTERVAL_MS) return
        lastTriggerTime = now

        // 校验 MediaProjection 有效性
        val helper = screenCaptureHelper
        // A missing helper and one whose projectionValid is false are handled alike: release,
        // demote, and ask for a new grant.
        if (helper == null || !helper.projectionValid) {
            Log.e(TAG, "MediaProjection 已失效，需重新授权")
            releaseProjectionAndDemote()
            core.showError(getString(R.string.autorecord_a11y_rights_invalid))
            return
        }

        // The whole flow runs on core.scope. Declaring the helper local before launching keeps it
        // fixed even if the field is cleared meanwhile.
        core.scope.launch {
            // 提示用户正在截屏
            core.updateNotificationText(getString(R.string.autorecord_a11y_capturing))
            try {
                delay(1200)

                // 1. 尝试无障碍服务静默截屏（Android 11+，不弹系统弹窗）
                val a11yService = AutoRecordAccessibilityService.serviceInstance
                var bitmap: Bitmap? = null

                val a11yTimeoutMs = A11Y_CAPTURE_TIMEOUT_MS

                // The accessibility screenshot API starts at Android R. withTimeoutOrNull gives
                // null after 3000 ms, and that null is handled the same way as an empty capture.
                if (a11yService != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    bitmap = withTimeoutOrNull(a11yTimeoutMs) { a11yService.captureScreen() }
                    if (bitmap != null) {
                        Log.d(TAG, "使用无障碍服务截屏成功 [${bitmap.width}x${bitmap.height}]")
                    } else {
                        Log.w(TAG, "无障碍截屏返回空，降级到 MediaProjection")
                    }
                }

                // 2. 无障碍截屏不可用，降级到 MediaProjection
                //    首次失败延迟后重试一次
                if (bitmap == null) {
                    // The projection is tried at most twice, with a 300 ms pause between attempts.
                    bitmap = helper.capture()
                    if (bitmap == null) {
                        Log.w(TAG, "首次截屏失败，延迟重试")
                        delay(300)
                        bitmap = helper.capture()
                    }
                }

                // 截屏流程（含重试）结束后统一释放一次：
                // demoteToIdleForeground() 内部调用 releaseProjection()，
                // 无论截屏成功还是失败都只释放此一处，避免重复调用。
                releaseProjectionAndDemote()

                // The projection has already been released at this point, so a failed capture
                // leaves nothing held.
                if (bitmap == null) {
                    Log.e(TAG, "截屏失败（已重试）")
                    core.showError(getString(R.string.autorecord_a11y_capture_failed))
                    return@launch
                }

                // 3. 进入共享识别管道
                core.runRecognitionPipeline(
                    bitmap,
                    now,
                    {
                        // When any recognition has succeeded, the notification shows refreshed
                        // stats. Otherwise it goes back to the default tile text.
                        if (core.successCount > 0) {
                            core.updateNotificationStats()
                        } else {
                            core.updateNotificationText(getString(R.string.autorecord_tile_content))
                        }
                    },
                    // The projection is released above, so a retry asks for a fresh grant, as the
                    // notification's 分析 button does.
                    {
                        // Opens the capture activity in a new task with the trigger-only extra,
                        // which starts a new grant request.
                        startActivity(
                            Intent(this@AutoRecordCaptureService, AutoRecordCaptureActivity::class.java)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .putExtra(AutoRecordCaptureActivity.EXTRA_TRIGGER_CAPTURE_ONLY, true),
                        )
                    },
                )
            } catch (e: Exception) {
                // Releasing here again is harmless, since releaseProjection only acts on a
                // non-null helper. Demoting puts the service back into the idle foreground state.
                releaseProjectionAndDemote()
                Log.e(TAG, "截屏流程异常: ${e.message}")
                core.showError(getString(R.string.autorecord_a11y_capture_failed))
            }
        }
    }

}
