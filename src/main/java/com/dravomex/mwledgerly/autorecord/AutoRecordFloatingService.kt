/*
 * Runs a foreground service that shows a floating ball overlay; each accepted tap takes a
 * screenshot and hands it to the recognition pipeline of an anonymous BaseAutoRecordService held
 * in core. onCreate builds and attaches core, and stops the service if attach refuses.
 * ACTION_START must enter the foreground before the MediaProjection is created, and only then adds
 * the ball. ACTION_UPDATE_PROJECTION swaps in a re-granted projection. Companion flags and
 * callbacks let outside code observe the running state and projection expiry.
 */
package com.dravomex.mwledgerly.autorecord

import android.app.Activity
import android.app.Notification
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.IBinder
import android.util.Log
import android.view.View
import com.dravomex.mwledgerly.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * AutoRecord 独立前台服务（悬浮窗模式）
 *
 * 架构：
 * - 复用 BaseAutoRecordService 承载的所有公共业务逻辑
 * - 使用 ServiceScreenCapture 封装 MediaProjection 截屏
 */
class AutoRecordFloatingService : Service() {

    /**
     * Static state shared with callers outside the service; serviceRunning is volatile so other
     * threads see the latest value, and only this class can write it.
     */
    companion object {
        @Volatile var serviceRunning = false
            private set
        /**
         * Held statically, so whoever sets these callbacks must also replace or clear them; they
         * fire from onCreate, onDestroy and every projection failure path.
         */
        var onServiceStateChanged: ((Boolean) -> Any?)? = null
        var onMediaProjectionExpired: (() -> Any?)? = null

        /**
         * The ball and result overlay are made invisible, then the capture waits this long so they
         * are not drawn into the screenshot.
         */
        private const val CAPTURE_HIDE_DELAY_MS = 250L
        private const val CAPTURE_RETRY_DELAY_MS = 500L
        /**
         * An accessibility capture slower than this yields null and falls back to MediaProjection.
         */
        private const val A11Y_CAPTURE_TIMEOUT_MS = 3000L

        const val ACTION_START = "com.mwledgerly.autorecord.START"
        const val ACTION_STOP = "com.mwledgerly.autorecord.STOP"
        const val ACTION_UPDATE_PROJECTION = "com.mwledgerly.autorecord.UPDATE_PROJECTION"
        const val EXTRA_RESULT_CODE = "resultCode"
        const val EXTRA_DATA = "data"
        const val NOTIFICATION_ID = 20001
        const val CHANNEL_ID = "auto_record_channel"
        private const val TAG = "AutoRecord.Service"
        private const val DTAG = "DBG.bc20b4"
        /** 防抖间隔：连续点击忽略时间（ms） */
        private const val MIN_CLICK_INTERVAL_MS = 2000L
    }

    /**
     * False once attach has refused, which makes onStartCommand ignore every command for this
     * instance.
     */
    private var isRunning = false
    private var lastClickTime = 0L
    /**
     * Assigned at the top of onCreate; onDestroy and every capture step read it, so nothing may
     * use it before onCreate.
     */
    private lateinit var core: BaseAutoRecordService

    private var floatingBallView: FloatingBallView? = null
    private var screenCaptureServiceHelper: ServiceScreenCapture? = null
    private var lastResultCode = -1
    private var lastResultData: Intent? = null

    // ===== onCreate / onDestroy =====

    override fun onCreate() {
        super.onCreate()
        // The flags and listener report true before attach runs, so a refused start briefly
        // reports running until onDestroy reports false.
        isRunning = true; serviceRunning = true
        onServiceStateChanged?.invoke(true)

        // The anonymous subclass supplies only the floating-ball identity, the notification and
        // the success haptics; counters, scope, window manager and the pipeline come from the base
        // class.
        core = object : BaseAutoRecordService() {
            override val serviceType = ServiceType.FLOATING_BALL
            override val tag = TAG
            override val channelId = CHANNEL_ID
            override val channelNameResId = R.string.autorecord_channel_name
            override val channelDescResId = R.string.autorecord_channel_desc
            override val notificationId = NOTIFICATION_ID

            override fun buildNotification(text: String?): Notification {
                val body = text ?: getString(R.string.autorecord_foreground_notification)
                // The stop button sends ACTION_STOP back to this service, which onStartCommand
                // turns into stopSelf; FLAG_IMMUTABLE keeps the intent fixed.
                val stopAction = android.app.PendingIntent.getService(
                    this@AutoRecordFloatingService, 1,
                    Intent(this@AutoRecordFloatingService, AutoRecordFloatingService::class.java).apply {
                        action = ACTION_STOP
                    },
                    android.app.PendingIntent.FLAG_UPDATE_CURRENT or android.app.PendingIntent.FLAG_IMMUTABLE
                )
                val stopTitle = getString(R.string.autorecord_notification_stop)
                val builder = buildBaseNotification().setContentText(body)
                // Below Android O the notification carries no stop button.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    builder.addAction(Notification.Action.Builder(null, stopTitle, stopAction).build())
                }
                return builder.build()
            }

            override fun onServiceReady() {
                super.onServiceReady()
            }

            override fun onRecordSuccess(item: com.dravomex.mwledgerly.autorecord.AutoRecordResultItem) {
                floatingBallView?.vibrateSuccess()
            }

            override fun onServiceDestroy() {
                // 悬浮窗模式无额外清理逻辑
            }
        }
        // On refusal the error is shown through showErrorAfterDetach, isRunning is cleared and the
        // service stops itself.
        if (!core.attach(this)) {
            Log.e(TAG, "模式互斥拒绝启动：无障碍服务运行中")
            core.showErrorAfterDetach(getString(R.string.autorecord_mode_mutual_exclusive))
            isRunning = false; stopSelf(); return
        }
    }

    override fun onDestroy() {
        isRunning = false; serviceRunning = false
        onServiceStateChanged?.invoke(false)
        // core is detached before the ball is removed and the capture helper released.
        core.detach()
        removeFloatingBall()
        screenCaptureServiceHelper?.release()
        Log.i(TAG, "服务销毁 [总截屏${core.captureCount}次, 成功${core.successCount}次, 总支出¥${"%.2f".format(core.dailyTotal)}]")
        super.onDestroy()
    }

    // ===== onStartCommand =====

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent means the system restarted the sticky service without a projection token,
        // so capture cannot work and the service ends.
        if (intent == null) { Log.w(TAG, "系统重启服务但 intent 为 null，MediaProjection 已失效，停止服务"); stopSelf(); return START_NOT_STICKY }
        // A start refused in onCreate (mode conflict) still receives its command; it does nothing.
        if (!isRunning) return START_NOT_STICKY
        when (intent.action) {
            ACTION_START -> {
                // A repeated START while the ball exists is ignored but still keeps the service
                // sticky.
                if (floatingBallView != null) { Log.w(TAG, "服务已在运行，忽略重复启动"); return START_STICKY }
                // A missing extra defaults to RESULT_CANCELED, which initScreenCapture rejects.
                val resultCode = intent.getIntExtra(EXTRA_RESULT_CODE, Activity.RESULT_CANCELED)
                val data = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    intent.getParcelableExtra(EXTRA_DATA, Intent::class.java) else @Suppress("DEPRECATION") intent.getParcelableExtra(EXTRA_DATA)
                // Foreground must come first: the projection is requested only after
                // startForeground has succeeded with the media-projection type.
                if (!startForegroundWithNotification()) { Log.e(TAG, "前台服务启动失败，停止服务"); core.showErrorAfterDetach(getString(R.string.autorecord_mediaprojection_failed)); stopSelf(); return START_NOT_STICKY }
                if (!initScreenCapture(resultCode, data)) { Log.e(TAG, "MediaProjection 初始化失败，停止服务"); onMediaProjectionExpired?.invoke(); core.showErrorAfterDetach(getString(R.string.autorecord_mediaprojection_failed)); stopSelf(); return START_NOT_STICKY }
                // The ball appears only after foreground and projection both succeed.
                showFloatingBall(); lastResultCode = resultCode; lastResultData = data
            }
            ACTION_STOP -> stopSelf()
            ACTION_UPDATE_PROJECTION -> {
                val resultCode = intent.getIntExtra(EXTRA_RESULT_CODE, Activity.RESULT_CANCELED)
                val data = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    intent.getParcelableExtra(EXTRA_DATA, Intent::class.java) else @Suppress("DEPRECATION") intent.getParcelableExtra(EXTRA_DATA)
                updateMediaProjection(resultCode, data)
                return START_STICKY
            }
        }
        return START_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) { Log.w(TAG, "App 被划走，服务保持运行"); super.onTaskRemoved(rootIntent) }
    override fun onBind(intent: Intent?): IBinder? = null

    // ===== Capture flow =====

    /** 更新 MediaProjection（权限重新授权后调用） */
    fun updateMediaProjection(resultCode: Int, data: Intent?) {
        // Only RESULT_OK with non-null data is accepted; any failure fires
        // onMediaProjectionExpired and stops the service.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // The old helper is released and cleared before the new projection is requested.
            screenCaptureServiceHelper?.release(); screenCaptureServiceHelper = null
            if (!initScreenCapture(resultCode, data)) { Log.e(TAG, "updateMediaProjection 失败，停止服务"); onMediaProjectionExpired?.invoke(); stopSelf(); return }
            // The OCR warm-up runs only after a successful re-grant.
            lastResultCode = resultCode; lastResultData = data; OCRProcessor.warmUp()
            Log.i(TAG, "MediaProjection 已重新授权并初始化")
        } else { Log.e(TAG, "updateMediaProjection: 参数无效 [resultCode=$resultCode]"); onMediaProjectionExpired?.invoke(); stopSelf() }
    }

    /** 初始化 ServiceScreenCapture */
    private fun initScreenCapture(resultCode: Int, data: Intent?): Boolean {
        if (resultCode != Activity.RESULT_OK || data == null) { Log.e(TAG, "MediaProjection 参数无效 [resultCode=$resultCode]"); return false }
        // A token that is stale or already used throws SecurityException, which is turned into
        // false.
        val projection = try { (getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager).getMediaProjection(resultCode, data) } catch (e: SecurityException) { Log.e(TAG, "MediaProjection token 已失效/被消费: ${e.message}"); return false }
        if (projection == null) { Log.e(TAG, "MediaProjection 获取失败"); return false }
        // A helper left from an earlier start is released, so two projections are never held at once.
        screenCaptureServiceHelper?.release()
        screenCaptureServiceHelper = ServiceScreenCapture(this, projection, core.windowManager)
        return true
    }

    /** 点击悬浮球触发截屏 */
    private fun onFloatingBallClicked() {
        // A click while the pipeline is still busy is dropped before the debounce time is updated.
        val isProcessing = core.isProcessing
        val cap = screenCaptureServiceHelper
        Log.d(DTAG, "[H-B/C/E] click: isProcessing=$isProcessing, helperNull=${cap == null}, projValid=${cap?.projectionValid}")
        if (core.isProcessing) return
        // Example: accepted clicks at 10,000 ms and then 11,500 ms give 1,500 < 2,000, so the
        // second is dropped without updating lastClickTime, and a click at 12,100 ms is accepted.
        // The same now is also passed to the pipeline.
        val now = System.currentTimeMillis(); if (now - lastClickTime < MIN_CLICK_INTERVAL_MS) return; lastClickTime = now
        Log.d(TAG, "悬浮球点击，开始截屏"); floatingBallView?.setProcessing(true)
        // The projection is checked before any coroutine starts; if it is invalid,
        // requestMediaProjectionReauth stops the service, so the ball is reset only for the short
        // time before teardown.
        if (cap == null || !cap.projectionValid) {
            Log.w(TAG, "MediaProjection 已失效，需重新授权"); Log.w(DTAG, "[H-B] projection invalid at click check, helperNull=${cap == null}, projValid=${cap?.projectionValid}")
            core.showErrorAfterDetach(getString(R.string.autorecord_mediaprojection_failed)); requestMediaProjectionReauth(); floatingBallView?.setProcessing(false); return
        }
        // Runs in core.scope, so the capture follows the base class's lifetime.
        core.scope.launch {
            hideFloatingBallForCapture(); delay(CAPTURE_HIDE_DELAY_MS)
            var bitmap: android.graphics.Bitmap? = null; var captureMode = "unknown"
            val accSvc = AutoRecordAccessibilityService.serviceInstance
            // The accessibility capture is tried first, only on Android R or later and only while
            // that service instance exists.
            if (accSvc != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                bitmap = withTimeoutOrNull(A11Y_CAPTURE_TIMEOUT_MS) { accSvc.captureScreen() }
                if (bitmap != null) { Log.d(TAG, "使用无障碍服务截屏成功 [${bitmap.width}x${bitmap.height}]"); captureMode = "accessibility" }
                else Log.w(TAG, "无障碍截屏返回空，降级到 MediaProjection")
            }
            // MediaProjection is used whenever the accessibility path gave no bitmap, and gets one
            // retry after CAPTURE_RETRY_DELAY_MS.
            if (bitmap == null) {
                Log.d(DTAG, "[H-A] pre-capture: projValid=${cap.projectionValid}")
                bitmap = cap.capture()
                if (bitmap == null) { Log.w(DTAG, "[H-A] first capture null, retrying in ${CAPTURE_RETRY_DELAY_MS}ms. projValid=${cap.projectionValid}"); Log.w(TAG, "首次截屏返回 null，${CAPTURE_RETRY_DELAY_MS}ms 后重试"); delay(CAPTURE_RETRY_DELAY_MS); bitmap = cap.capture() }
                if (bitmap != null) captureMode = "media_projection"
            }
            // Visibility is restored whether or not a bitmap was obtained.
            restoreFloatingBallAfterCapture()
            if (bitmap != null) {
                Log.d(TAG, "截屏完成 [$captureMode ${bitmap.width}x${bitmap.height}]")
                core.updateNotificationText(getString(R.string.autorecord_processing))
                // The first lambda ends processing and shows stats once successCount > 0,
                // otherwise the default text. The second lambda re-enters onFloatingBallClicked,
                // so it passes the same processing and debounce checks.
                core.runRecognitionPipeline(bitmap, now,
                    {
                        floatingBallView?.setProcessing(false)
                        if (core.successCount > 0) core.updateNotificationStats()
                        else core.updateNotificationText(getString(R.string.autorecord_foreground_notification))
                    },
                    { onFloatingBallClicked() })
            } else { Log.e(TAG, "截屏失败（已重试）"); core.showError(getString(R.string.autorecord_capture_failed)); floatingBallView?.setProcessing(false) }
        }
    }

    // ===== Floating ball overlay =====

    private fun hideFloatingBallForCapture() { floatingBallView?.visibility = View.INVISIBLE; core.resultOverlay?.overlayView?.visibility = View.INVISIBLE }
    private fun restoreFloatingBallAfterCapture() { floatingBallView?.visibility = View.VISIBLE; core.resultOverlay?.overlayView?.visibility = View.VISIBLE }

    /**
     * Does nothing if a ball exists; the idle ball is removed first so only one ball is on screen.
     */
    private fun showFloatingBall() {
        if (floatingBallView != null) return
        AutoRecordBridge.removeIdleBall() // 移除空闲悬浮球
        // A tap on the ball starts a capture, and its second callback stops the service.
        val ball = FloatingBallView(this, core.windowManager, { onFloatingBallClicked() }, { stopSelf() })
        try {
            core.windowManager.addView(ball, ball.windowLayoutParams)
            // The field is set only after addView succeeds; on failure it stays null, the service
            // stays in the foreground without a ball, and a later START can try again.
            floatingBallView = ball
        }
        catch (e: Exception) { Log.e(TAG, "添加悬浮球失败: ${e.message}") }
    }
    /**
     * Removal errors are swallowed and the field is always cleared, so a second call is harmless.
     */
    private fun removeFloatingBall() { floatingBallView?.let { try { core.windowManager.removeView(it) } catch (_: Exception) {} }; floatingBallView = null }
    /**
     * No grant is requested here: it fires onMediaProjectionExpired for the outside listener and
     * stops the service.
     */
    private fun requestMediaProjectionReauth() { Log.w(TAG, "MediaProjection 已失效，停止服务并恢复空闲球"); onMediaProjectionExpired?.invoke(); stopSelf() }

    // ===== Foreground service =====

    private fun startForegroundWithNotification(): Boolean {
        // The channel is created before the notification is built for startForeground.
        core.createNotificationChannel()
        val notification = core.buildNotification()
        try {
            // From Android Q the media-projection foreground type is declared; failures return
            // false so the START handler stops the service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION)
            else startForeground(NOTIFICATION_ID, notification)
        } catch (e: Exception) { Log.e(TAG, "前台服务启动失败: ${e.message}"); return false }
        return true
    }
}
