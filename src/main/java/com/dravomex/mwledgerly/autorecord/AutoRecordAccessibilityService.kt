package com.dravomex.mwledgerly.autorecord

import android.accessibilityservice.AccessibilityService
import android.app.Notification
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Display
import android.view.accessibility.AccessibilityEvent
import com.dravomex.mwledgerly.R
import kotlin.coroutines.resume
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 无障碍模式：支付类应用窗口变化时静默截屏（Android 11+ takeScreenshot）并进入识别管道。
 * 悬浮球与通知卡片两种模式截屏时也优先使用 [captureScreen]。
 */
class AutoRecordAccessibilityService : AccessibilityService() {

    companion object {
        private const val TAG = "AutoRecord.A11yService"
        const val CHANNEL_ID = "auto_record_a11y_channel"
        const val NOTIFICATION_ID = 20003

        /** 截屏失败后的重试间隔（系统限制两次截屏间隔不少于 1/3 秒） */
        private const val SCREENSHOT_RETRY_DELAY_MS = 500L

        /** 支持识别的支付类应用；也是 getEnabledApps 的默认值 */
        val SUPPORTED_PACKAGES: Set<String> = setOf(
            "com.tencent.mm",              // 微信
            "com.eg.android.AlipayGphone", // 支付宝
            "com.unionpay",                // 云闪付
            "com.jingdong.app.mall",       // 京东
            "com.taobao.taobao",           // 淘宝
            "com.sankuai.meituan",         // 美团
            "com.xunmeng.pinduoduo",       // 拼多多
        )

        /** 已连接的服务实例，未连接时为 null */
        @Volatile var serviceInstance: AutoRecordAccessibilityService? = null
            private set

        var onServiceStateChanged: ((Boolean) -> Any?)? = null

        /** 窗口变化后截屏识别（[AccessibilityRunnable] kind 0） */
        @JvmStatic fun triggerCaptureFromWindow(service: AutoRecordAccessibilityService) =
            service.takeScreenshotViaAccessibility(false)

        /** 截屏失败后重试一次（[AccessibilityRunnable] kind 1） */
        @JvmStatic fun retryTakeScreenshot(service: AutoRecordAccessibilityService) =
            service.takeScreenshotViaAccessibility(true)
    }

    private val handler = Handler(Looper.getMainLooper())
    private var connected = false
    private lateinit var core: BaseAutoRecordService

    override fun onServiceConnected() {
        super.onServiceConnected()
        core = object : BaseAutoRecordService() {
            override val serviceType = ServiceType.ACCESSIBILITY
            override val tag = TAG
            override val channelId = CHANNEL_ID
            override val channelNameResId = R.string.autorecord_channel_name
            override val channelDescResId = R.string.autorecord_channel_desc
            override val notificationId = NOTIFICATION_ID

            override fun buildNotification(statusText: String?): Notification =
                buildBaseNotification()
                    .setContentText(statusText ?: getString(R.string.autorecord_foreground_notification))
                    .build()

            override fun onServiceDestroy() {}
        }
        // 无障碍模式优先：attach 总会激活 ACCESSIBILITY
        core.attach(this)
        connected = true
        serviceInstance = this
        Log.i(TAG, "无障碍服务已连接")
        onServiceStateChanged?.invoke(true)
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        if (!connected || event?.eventType != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) return
        val pkg = event.packageName?.toString() ?: return
        if (pkg !in SUPPORTED_PACKAGES) return
        // 用户在识别场景中关闭的应用不截屏
        val enabled = getSharedPreferences("auto_record_a11y_stats", MODE_PRIVATE)
            .getStringSet("enabled_apps", SUPPORTED_PACKAGES) ?: SUPPORTED_PACKAGES
        if (pkg !in enabled) return
        Log.d(TAG, "窗口变化 [$pkg]，触发截屏识别")
        handler.post(AccessibilityRunnable(this, 0))
    }

    override fun onInterrupt() {}

    override fun onUnbind(intent: Intent?): Boolean {
        disconnect()
        return super.onUnbind(intent)
    }

    override fun onDestroy() {
        disconnect()
        super.onDestroy()
    }

    private fun disconnect() {
        if (!connected) return
        connected = false
        serviceInstance = null
        handler.removeCallbacksAndMessages(null)
        core.detach()
        Log.i(TAG, "无障碍服务已断开")
        onServiceStateChanged?.invoke(false)
    }

    /** 截屏并进入识别管道；首次失败后 [SCREENSHOT_RETRY_DELAY_MS] 重试一次。 */
    private fun takeScreenshotViaAccessibility(isRetry: Boolean) {
        if (!connected || core.isProcessing()) return
        val startTime = System.currentTimeMillis()
        core.scope.launch {
            val bitmap = captureScreen()
            when {
                bitmap != null -> core.runRecognitionPipeline(bitmap, startTime)
                !isRetry -> {
                    Log.w(TAG, "无障碍截屏失败，${SCREENSHOT_RETRY_DELAY_MS}ms 后重试")
                    handler.postDelayed(AccessibilityRunnable(this@AutoRecordAccessibilityService, 1), SCREENSHOT_RETRY_DELAY_MS)
                }
                else -> {
                    Log.e(TAG, "无障碍截屏失败（已重试）")
                    core.showError(getString(R.string.autorecord_a11y_capture_failed))
                }
            }
        }
    }

    /** 系统无障碍截屏（Android 11+），失败返回 null。 */
    suspend fun captureScreen(): Bitmap? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return null
        return suspendCancellableCoroutine { cont ->
            try {
                takeScreenshot(Display.DEFAULT_DISPLAY, mainExecutor, object : TakeScreenshotCallback {
                    override fun onSuccess(result: ScreenshotResult) {
                        val buffer = result.hardwareBuffer
                        val bitmap = try {
                            Bitmap.wrapHardwareBuffer(buffer, result.colorSpace)?.copy(Bitmap.Config.ARGB_8888, true)
                        } catch (e: Exception) {
                            Log.w(TAG, "截屏转换失败: ${e.message}")
                            null
                        } finally {
                            buffer.close()
                        }
                        cont.resume(bitmap)
                    }

                    override fun onFailure(errorCode: Int) {
                        Log.w(TAG, "无障碍截屏失败 [errorCode=$errorCode]")
                        cont.resume(null)
                    }
                })
            } catch (e: Exception) {
                Log.e(TAG, "无障碍截屏异常: ${e.message}")
                cont.resume(null)
            }
        }
    }
}
