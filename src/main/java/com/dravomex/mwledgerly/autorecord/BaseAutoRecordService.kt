/*
 * Turns a captured screen bitmap into a recorded bill and shows the outcome as a floating card,
 * for a service bound to an Android context. attach sets up the context, window manager and stats,
 * claims the exclusive auto-record mode and warms up OCR. runRecognitionPipeline then launches a
 * coroutine on the main scope that checks for blank captures and preprocesses off the main thread,
 * runs OCR, can upload a JPEG, calls the bill API, checks for duplicates, records stats and shows
 * a card. A run-id counter, shared by detach, the pipeline and its error handlers, lets only the
 * latest run show cards, clear isProcessing, persist stats and call onComplete. attach must run
 * first because context, windowManager and statsManager are lateinit, and detach cancels the scope
 * for good.
 */
package com.dravomex.mwledgerly.autorecord

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.WindowManager
import com.dravomex.mwledgerly.R
import java.io.File
import java.io.FileOutputStream
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * 自动记账服务抽象基类。
 *
 * 封装所有无障碍服务和悬浮窗服务共用的核心逻辑：
 * - 图片预处理 + OCR 识别管道
 * - 网络请求 + 去重 + 统计
 * - 结果/错误浮动卡片显示
 * - 每日汇总、通知管理
 * - 协程管理与超时控制
 *
 * 子类只需实现：
 * - [onServiceDestroy] — 清理资源
 * - [buildNotification] — 构建通知（无障碍 vs 悬浮窗内容不同）
 * - 服务类型、日志标签与通知渠道配置
 */
@Suppress("DEPRECATION")
abstract class BaseAutoRecordService {

    companion object {
        /**
         * Tag for the pipeline trace lines and the debug capture save; every other log line uses
         * the subclass tag.
         */
        private const val DTAG = "DBG.bc20b4"
    }

    // ── Abstract properties ──

    abstract val serviceType: ServiceType

    /**
     * Assigned only in attach; any member that reads it before attach throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var context: Context

    /**
     * Handed to each ResultOverlayView so that cards are added as windows.
     */
    internal lateinit var windowManager: WindowManager

    /**
     * Holds every counter that the stats properties below read; the pipeline writes to it through
     * recordCapture and recordSuccess.
     */
    protected lateinit var statsManager: StatsManager

    // ── Internal state ──

    internal var resultOverlay: ResultOverlayView? = null

    /**
     * Consulted only for results of type bill, using the window from getDedupWindowMs.
     */
    val dedupManager: DedupManager = DedupManager.getInstance()

    /**
     * Raised by each pipeline start and by detach. A run keeps its own id and compares it with
     * this value before any UI or stats step, so a newer run or a detach silences older runs.
     * Volatile makes each write visible to every thread.
     */
    @Volatile
    private var currentRunId: Int = 0

    /**
     * JvmName renames the generated getter so that it does not clash on the JVM with the
     * isProcessing() function below, which has the same signature.
     */
    @get:JvmName("isProcessingFlag")
    var isProcessing: Boolean = false

    /**
     * Set to true when a run starts and cleared only in the finally block of the latest run.
     */
    fun isProcessing(): Boolean = isProcessing

    /**
     * SupervisorJob stops one failed run from cancelling the scope. Dispatchers.Main keeps the
     * pipeline and all overlay calls on the main thread. detach cancels the scope.
     */
    internal val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Replaced on each start without cancelling the previous job; the older job keeps running, but
     * the run-id checks keep it silent.
     */
    var currentJob: Job? = null

    // ── Overridable configuration ──

    open fun getPipelineTimeoutMs(): Long = 45000L

    /**
     * Passed to DedupManager.isDuplicate as the window for a bill with the same amount, category
     * and text.
     */
    open fun getDedupWindowMs(): Long = 30000L

    // ── Overridable hooks ──

    open fun onServiceReady() {
        // Runs only after attach has claimed the mode. An override that skips super loses the OCR
        // warm-up.
        OCRProcessor.warmUp()
    }

    /**
     * Called after recordSuccess and before the result card is shown.
     */
    open fun onRecordSuccess(item: AutoRecordResultItem) {}

    // ── Abstract hooks ──

    abstract fun onServiceDestroy()

    /**
     * updateNotificationText and updateNotificationStats pass their status text here and repost
     * the result under notificationId.
     */
    abstract fun buildNotification(statusText: String? = null): android.app.Notification

    abstract val tag: String

    abstract val notificationId: Int

    abstract val channelId: String

    abstract val channelNameResId: Int

    abstract val channelDescResId: Int

    // ── Stats accessors (values are owned by StatsManager; setters are ignored) ──

    internal var captureCount: Int
        get() = statsManager.getCaptureCount()
        set(value) {}

    internal var successCount: Int
        get() = statsManager.getSuccessCount()
        set(value) {}

    internal var dailyTotal: Double
        get() = statsManager.getDailyExpense()
        set(value) {}

    val dailyExpense: Double
        get() = statsManager.getDailyExpense()

    val dailyIncome: Double
        get() = statsManager.getDailyIncome()

    val monthlyExpense: Double
        get() = statsManager.getMonthlyExpense()

    val monthlyIncome: Double
        get() = statsManager.getMonthlyIncome()

    // ── Context / Service lifecycle (template method) ──

    fun attach(ctx: Context): Boolean {
        context = ctx
        windowManager = ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        statsManager = StatsManager.getInstance(ctx)
        // A non-accessibility service is refused while the accessibility service runs. The check
        // comes before activate, so the accessibility claim stays; attach returns false and
        // onServiceReady does not run.
        if (getServiceType() != ServiceType.ACCESSIBILITY &&
            AutoRecordModeManager.isAccessibilityRunning()
        ) {
            Log.w(
                getTag(),
                "互斥拒绝：无障碍服务运行中，拒绝激活 ${getServiceType()}"
            )
            return false
        }
        // When a different mode still holds the claim, it is force-reset and the newest service
        // takes over. The result of the second activate is not checked, so attach still returns
        // true.
        val activated = AutoRecordModeManager.activate(getServiceType())
        if (!activated) {
            Log.w(
                getTag(),
                "模式互斥：${AutoRecordModeManager.getActiveMode()} 仍在运行，强制重置后激活 ${getServiceType()}"
            )
            AutoRecordModeManager.forceReset()
            AutoRecordModeManager.activate(getServiceType())
        }
        onServiceReady()
        return true
    }

    fun detach() {
        // The mode is released first, so another service can attach while this one tears down.
        AutoRecordModeManager.deactivate(getServiceType())
        onServiceDestroy()
        // Bumping the id silences any run in flight: it shows no card, and its finally block skips
        // isProcessing, persistStats and onComplete.
        currentRunId++
        currentJob?.cancel()
        resultOverlay?.dismiss()
        resultOverlay = null
        OCRProcessor.close()
        // Cancelled last. After this, launch on the scope starts no work, so this instance cannot
        // run pipelines again.
        scope.cancel()
    }

    // ── Recognition pipeline ──

    fun runRecognitionPipeline(
        bitmap: Bitmap,
        startTime: Long,
        onComplete: () -> Unit = {},
        onRetry: (() -> Unit)? = null
    ) {
        // Set on the caller's thread before the launch, so a check right after this call already
        // sees the run as busy.
        isProcessing = true
        // The first capture of a new day starts the day's figures from zero.
        statsManager.resetDailyIfNeeded()
        // Each call counts as a capture, including runs that later find a blank screen, no text or
        // an error.
        statsManager.recordCapture()
        currentRunId++
        val runId = currentRunId
        // TimeoutCancellationException is a subclass of CancellationException, so its catch must
        // come first; otherwise a timeout would end silently. In the same way,
        // IllegalArgumentException and the java.net exceptions come before RuntimeException and
        // Exception.
        currentJob = scope.launch {
            try {
                // The timeout covers preprocessing, OCR, upload and the API call together, 45000
                // ms by default.
                withTimeout(getPipelineTimeoutMs()) {
                    doRecognitionPipeline(bitmap, startTime, onRetry, runId)
                }
            } catch (e: TimeoutCancellationException) {
                Log.e(getTag(), "管道总超时 (${getPipelineTimeoutMs()}ms)")
                if (runId == currentRunId) {
                    showNetworkError(context.getString(R.string.processing_timeout))
                }
            } catch (e: CancellationException) {
                // Cancelled by detach or superseded: nothing to show
            } catch (e: BusinessException) {
                Log.e(getTag(), "业务错误 [code=${e.code}]: ${e.message}")
                if (runId == currentRunId) {
                    // Maps server codes to cards: 40001 or 40002 shows not logged in, 40003 or
                    // 40004 shows request not allowed, and 30001 shows service busy. Any other
                    // code uses the exception's own message.
                    val message = when (e.code) {
                        "40001", "40002" -> context.getString(R.string.not_logged_in)
                        "40003", "40004" -> context.getString(R.string.request_not_allowed)
                        "30001" -> context.getString(R.string.service_busy)
                        else -> e.message ?: context.getString(R.string.unexpected_error)
                    }
                    showError(message)
                }
            } catch (e: IllegalArgumentException) {
                // The exception is classified by its message text. A message that contains 网络
                // gives the network card; any other message, including null, gives the
                // not-logged-in card.
                val errorType = if (e.message?.contains("网络") == true) "no_network" else "not_logged_in"
                Log.e(getTag(), "参数异常 [$errorType]")
                if (runId == currentRunId) {
                    if (errorType == "no_network") {
                        showNetworkError(context.getString(R.string.no_network))
                    } else {
                        showError(context.getString(R.string.not_logged_in))
                    }
                }
            } catch (e: SocketTimeoutException) {
                Log.e(getTag(), "网络超时 [timeout]")
                if (runId == currentRunId) {
                    showNetworkError(context.getString(R.string.processing_timeout))
                }
            } catch (e: UnknownHostException) {
                Log.e(getTag(), "DNS 解析失败 [dns]")
                if (runId == currentRunId) {
                    showNetworkError(context.getString(R.string.network_connect_failed))
                }
            } catch (e: ConnectException) {
                Log.e(getTag(), "连接失败 [connect]")
                if (runId == currentRunId) {
                    showNetworkError(context.getString(R.string.network_connect_failed))
                }
            } catch (e: RuntimeException) {
                // A runtime message that contains 服务器错误 gives the network-style server error card.
                // Every other runtime failure gives the generic card.
                val message = e.message ?: ""
                Log.e(getTag(), "运行时异常 [runtime]: ${e.javaClass.simpleName} - $message")
                if (runId == currentRunId) {
                    if (message.contains("服务器错误")) {
                        showNetworkError(context.getString(R.string.server_error))
                    } else {
                        showError(context.getString(R.string.unexpected_error))
                    }
                }
            } catch (e: Exception) {
                // Catches the remaining checked exceptions thrown out of doRecognitionPipeline.
                Log.e(
                    getTag(),
                    "自动记账流程异常 [error_type=unknown]: ${e.javaClass.simpleName}"
                )
                if (runId == currentRunId) {
                    showError(context.getString(R.string.unexpected_error))
                }
            } finally {
                // Only the latest run clears the busy flag, persists stats and calls onComplete; a
                // superseded run never calls its onComplete.
                if (runId == currentRunId) {
                    isProcessing = false
                    // Stats are persisted once per completed latest run, whatever its outcome.
                    persistStats()
                    onComplete()
                }
            }
        }
    }

    /**
     * Runs on the main dispatcher; only the blank checks, the debug save and preprocessing move to
     * Default. A superseded run still does OCR and the network call, but the final runId check
     * skips dedup, stats and the card.
     */
    private suspend fun doRecognitionPipeline(
        bitmap: Bitmap,
        startTime: Long,
        onRetry: (() -> Unit)? = null,
        runId: Int
    ) {
        // Time from the caller's startTime until the pipeline starts; a startTime 800 ms earlier
        // gives 800.
        val captureTime = System.currentTimeMillis() - startTime
        // The Triple is either (null, 0, blank type) for a blank capture or (processed bitmap,
        // preprocessing ms, null).
        val (preprocessed, preprocessMs, blankErrorType) = withContext(Dispatchers.Default) {
            val isFullBlank = ImagePreprocessor.isBlankScreen(bitmap)
            // The content-area check runs only when the full screen is not blank.
            val isContentBlank = if (!isFullBlank) {
                ImagePreprocessor.isContentAreaBlank(bitmap)
            } else false

            Log.d(
                DTAG,
                "[H-A] pipeline: bmp=${bitmap.width}x${bitmap.height}, " +
                    "fullBlank=$isFullBlank, contentBlank=$isContentBlank, " +
                    "captureTime=${captureTime}ms"
            )

            // Only debuggable builds write each capture as a PNG under the app's external files
            // debug folder. A failed save is logged and the run continues.
            if ((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                try {
                    val dbgDir = File(context.getExternalFilesDir(null), "debug")
                    dbgDir.mkdirs()
                    val dbgFile = File(dbgDir, "capture_${System.currentTimeMillis()}.png")
                    FileOutputStream(dbgFile).use { out ->
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                    }
                    Log.d(DTAG, "[DBG] bitmap saved to ${dbgFile.absolutePath}")
                } catch (e: Exception) {
                    Log.w(DTAG, "[DBG] save bitmap failed: ${e.message}")
                }
            }

            when {
                // Blank bitmaps are recycled here because nothing later receives them.
                isFullBlank -> {
                    bitmap.recycle()
                    return@withContext Triple(null, 0L, "blank_full")
                }
                isContentBlank -> {
                    bitmap.recycle()
                    Log.w(getTag(), "内容区域空白，系统栏可见但主体被截屏保护拦截")
                    return@withContext Triple(null, 0L, "blank_content")
                }
            }

            val preprocessStart = System.currentTimeMillis()
            val processed = ImagePreprocessor.process(bitmap)
            // process may return the same bitmap. Only a distinct original is recycled, because
            // recycling the shared one would destroy the input to OCR.
            if (bitmap !== processed) {
                bitmap.recycle()
            }
            Triple(processed, System.currentTimeMillis() - preprocessStart, null)
        }

        // Both blank kinds show the same card; the type only decides whether to stop.
        if (blankErrorType != null) {
            if (runId == currentRunId) {
                showError(context.getString(R.string.blank_screen_content))
            }
            return
        }

        // A null bitmap with no blank type ends the run with no card; the finally block still
        // clears the busy flag.
        if (preprocessed == null) return

        val ocrStart = System.currentTimeMillis()
        // recognize receives the continuation. It either returns the list directly or resumes the
        // continuation later with it.
        val texts: List<String> = suspendCoroutineUninterceptedOrReturn { OCRProcessor.recognize(preprocessed, it) }

        // The JPEG must be encoded before the recycle below. The switch is read from the Flutter
        // shared preferences on each run.
        val jpegBytes: ByteArray? = if (isSceneScreenshotEnabled(context)) {
            encodeToJpeg(preprocessed)
        } else null

        // Recycled right after OCR and encoding; no later step reads the bitmap.
        preprocessed.recycle()
        val ocrMs = System.currentTimeMillis() - ocrStart

        if (texts.isEmpty()) {
            Log.w(getTag(), "OCR 未识别到文本 [preprocess=${preprocessMs}ms ocr=${ocrMs}ms]")
            if (runId == currentRunId) {
                showError(context.getString(R.string.no_text_detected))
            }
            return
        }

        // Only the line lengths are logged: the lines are the user's bill text.
        val ocrDetail = texts.take(10).joinToString(" | ") { it.length.toString() }
        Log.d(DTAG, "[API-IN] ocrCount=${texts.size}, preview=$ocrDetail")

        // apiMs covers both the screenshot upload and the recognition call.
        val apiStart = System.currentTimeMillis()
        // Upload happens only when a JPEG exists; a null URL sends an empty list.
        val imageUrl = jpegBytes?.let { CosUploader.uploadScreenshot(context, it) }
        val resp = AutoRecordNetworkHelper.recognizeBill(context, texts, 1, imageUrl?.let { listOf(it) } ?: emptyList())
        val apiMs = System.currentTimeMillis() - apiStart

        val totalMs = System.currentTimeMillis() - startTime
        // Only the first item of the response data is used.
        val result = resp.data?.firstOrNull()
        Log.d(DTAG, "[API-OUT] apiTime=${apiMs}ms, code=${resp.code}, msg=${resp.msg}, dataSize=${resp.data?.size ?: 0}, firstItem=${result?.let { "amount=${it.amount}, type=${it.billTypeName}, billType=${it.billType}" } ?: "null"}")

        if (runId == currentRunId) {
            when {
                result != null && result.type == "bill" -> {
                    // Lines are joined with spaces, so ["Coffee", "12.50"] becomes "Coffee 12.50"
                    // as the dedup text.
                    val rawText = texts.joinToString(" ")
                    if (dedupManager.isDuplicate(
                            result.amount, result.billTypeName, rawText, getDedupWindowMs()
                        )
                    ) {
                        Log.i(getTag(), "重复账单跳过: ${result.amount}_${result.billTypeName}")
                        // A local duplicate shows the repeat card with no tips and skips
                        // recordSuccess, so the success count does not grow.
                        showRepeatBill(null)
                        return
                    }
                    // The order matters: stats first, then the hook, then the card, then the
                    // summary. updateDailySummary writes the new totals into the overlay that
                    // showResult just created.
                    statsManager.recordSuccess(result.amount, result.billType, getServiceType())
                    onRecordSuccess(result)
                    showResult(result, onRetry)
                    updateDailySummary()
                    Log.i(
                        getTag(),
                        "record_ok [#${statsManager.getCaptureCount()} total=${totalMs}ms capture=${captureTime}ms preprocess=${preprocessMs}ms ocr=${ocrMs}ms api=${apiMs}ms rate=${statsManager.getSuccessCount()}/${statsManager.getCaptureCount()}]"
                    )
                }
                // A server-side repeat verdict shows its dec text and records nothing.
                result != null && result.type == "repeat" -> {
                    Log.i(getTag(), "AI 判定为重复账单: ${result.dec}")
                    showRepeatBill(result.dec)
                }
                else -> {
                    val tipsValue = result?.dec
                    Log.i(getTag(), "未识别到账单 [type=${result?.type}, tips=$tipsValue]")
                    showNotRecognized(tipsValue)
                }
            }
        }
    }

    /**
     * 将 Bitmap 编码为 JPEG 字节数组，用于提交截图（开关开启时）。
     */
    private fun encodeToJpeg(bitmap: Bitmap): ByteArray? {
        // Quality 80. A failure returns null, so the upload is skipped instead of the run failing.
        return try {
            val out = java.io.ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)
            out.toByteArray()
        } catch (e: Exception) {
            Log.w(getTag(), "JPEG 编码失败: ${e.message}")
            null
        }
    }

    /**
     * Goes through showResult, so the error card replaces any current card.
     */
    fun showError(message: String) {
        showResult(
            AutoRecordResultItem(
                "error",
                message,
                null,
                null,
                context.getString(R.string.app_name),
                1,
                0.0,
                null
            )
        )
    }

    /**
     * Posts to the main looper, so it can be called from any thread; it still needs context and
     * windowManager from attach.
     */
    fun showErrorAfterDetach(message: String) {
        Handler(Looper.getMainLooper()).post { showError(message) }
    }

    fun showNetworkError(tips: String? = null) {
        // The card action opens the app.
        ensureOverlay().showNetworkError(context, tips) { openApp() }
    }

    fun showNotRecognized(tips: String? = null) {
        ensureOverlay().showNotRecognized(context, tips) { openApp() }
    }

    fun showRepeatBill(tips: String? = null) {
        ensureOverlay().showRepeatBill(context, tips) { openApp() }
    }

    fun showResult(item: AutoRecordResultItem, onComplete: (() -> Unit)? = null) {
        // Any current card is dismissed first, so at most one card from this service is shown at a
        // time.
        resultOverlay?.dismiss()
        val useAnimFix = getServiceType() == ServiceType.ACCESSIBILITY
        // Only the accessibility service turns on the animation flag. onComplete is the retry
        // callback passed in from the pipeline.
        val overlay = ResultOverlayView(context, windowManager, this, onComplete, useAnimFix)
        resultOverlay = overlay
        overlay.show(context, item)
    }

    private fun ensureOverlay(): ResultOverlayView {
        // Always dismisses the current card and builds a new overlay without the service or a
        // callback; the show call that follows fills it in.
        resultOverlay?.dismiss()
        val useAnimFix = getServiceType() == ServiceType.ACCESSIBILITY
        resultOverlay = ResultOverlayView(context, windowManager, useAnimationFix = useAnimFix)
        return resultOverlay!!
    }

    fun updateDailySummary() {
        // Does nothing when no card exists.
        resultOverlay?.setDailySummaryText(statsManager.getDailySummary(context))
    }

    fun openApp() {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)?.apply {
            // NEW_TASK is needed because context is not necessarily an activity. A failed start is
            // ignored.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        if (intent != null) {
            try { context.startActivity(intent) } catch (_: Exception) {}
        }
    }

    /**
     * Sends the recognized bill to the app as Base64 JSON in the route extra autorecord?data=….
     * The uuid fields are JSON null, and a missing billTime becomes 0. Any failure falls back to
     * plain openApp.
     */
    fun openAppWithAutoRecordData(item: AutoRecordResultItem) {
        try {
            val json = org.json.JSONObject().apply {
                put("billTypeUuid", org.json.JSONObject.NULL)
                put("billTypeTwoUuid", org.json.JSONObject.NULL)
                put("billTypeName", item.billTypeName ?: "")
                put("billTypeTwoName", item.billTypeTwoName ?: "")
                put("billTypeTwoIcon", item.billTypeTwoIcon ?: "")
                put("amount", item.amount)
                put("billType", item.billType)
                put("billTime", item.billTime ?: 0L)
                put("mark", "")
                put("assetAccountUuid", "")
                put("assetAccountName", "")
            }
            val encoded = android.util.Base64.encodeToString(
                json.toString().toByteArray(Charsets.UTF_8),
                android.util.Base64.NO_WRAP
            )
            val dataRoute = "autorecord?data=$encoded"

            val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)?.apply {
                // CLEAR_TOP and SINGLE_TOP bring an existing app activity forward instead of
                // stacking a new one.
                addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
                )
                putExtra("route", dataRoute)
            }
            if (intent != null) {
                context.startActivity(intent)
                Log.i(getTag(), "已打开App并传递自动记账数据")
            }
        } catch (e: Exception) {
            Log.e(getTag(), "打开App传递自动记账数据失败: ${e.message}")
            openApp()
        }
    }

    // ── Stats helpers ──

    fun updateMonthlyStats(monthlyIncome: Double, monthlyExpense: Double) {
        statsManager.updateMonthlyStats(monthlyIncome, monthlyExpense)
    }

    fun persistStats() {
        statsManager.persist()
    }

    fun restoreStats() {
        statsManager.restore()
    }

    // ── Notification helpers ──

    fun createNotificationChannel() {
        // Notification channels exist only from Android O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mgr = context.getSystemService(NotificationManager::class.java) ?: return
            val existing = mgr.getNotificationChannel(getChannelId())
            // An existing channel's importance cannot be raised by creating it again. A channel
            // below HIGH is deleted, so the recreated one gets HIGH.
            if (existing?.importance != null &&
                existing.importance < NotificationManager.IMPORTANCE_HIGH
            ) {
                mgr.deleteNotificationChannel(getChannelId())
            }
            val channel = NotificationChannel(
                getChannelId(),
                context.getString(getChannelNameResId()),
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = context.getString(getChannelDescResId())
                setShowBadge(true)
                enableVibration(false)
                enableLights(true)
                // The channel is silent, with no vibration.
                setSound(null, null)
            }
            mgr.createNotificationChannel(channel)
        }
    }

    fun buildBaseNotification(): Notification.Builder {
        val intent = context.packageManager.getLaunchIntentForPackage(
            context.packageName
        )?.apply {
            putExtra("route", "/auto-record")
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras on each call. FLAG_IMMUTABLE is required on Android 12 and later.
        val pending = PendingIntent.getActivity(
            context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder(context, getChannelId())
        } else {
            @Suppress("DEPRECATION")
            Notification.Builder(context)
        }
        return builder
            .setContentTitle(context.getString(R.string.notification_title))
            .setSmallIcon(R.drawable.ic_notification)
            .setContentIntent(pending)
            .setOngoing(true)
    }

    fun updateNotificationText(text: String) {
        val mgr = context.getSystemService(NotificationManager::class.java) ?: return
        // Reposting under the same id replaces the shown notification.
        mgr.notify(getNotificationId(), buildNotification(text))
    }

    fun updateNotificationStats() {
        // With 3 successes out of 5 captures, notification_body is formatted with 3 and 5.
        val status = context.getString(
            R.string.notification_body,
            statsManager.getSuccessCount(),
            statsManager.getCaptureCount()
        )
        val mgr = context.getSystemService(NotificationManager::class.java) ?: return
        mgr.notify(getNotificationId(), buildNotification(status))
    }

    // ── Scene screenshot ──

    private fun isSceneScreenshotEnabled(context: Context): Boolean {
        // Reads the Flutter plugin's preference file, whose keys carry the flutter. prefix. The
        // switch defaults to off.
        val prefs = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
        return prefs.getBoolean("flutter.auto_record_scene_screenshot", false)
    }

}

// 子类以属性形式覆写配置，基类内按 getXxx() 读取
private fun BaseAutoRecordService.getServiceType() = serviceType
/**
 * These extensions are private to this file, so subclasses elsewhere read the properties directly.
 */
private fun BaseAutoRecordService.getTag() = tag
private fun BaseAutoRecordService.getNotificationId() = notificationId
private fun BaseAutoRecordService.getChannelId() = channelId
private fun BaseAutoRecordService.getChannelNameResId() = channelNameResId
private fun BaseAutoRecordService.getChannelDescResId() = channelDescResId
