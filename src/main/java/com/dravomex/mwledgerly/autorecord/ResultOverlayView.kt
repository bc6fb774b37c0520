/*
 * Shows one recognition card at a time in a system overlay window and removes it again. show turns
 * a result item into a bill card, or into the generic error card when the item type is error. The
 * three other public helpers build titled notice cards through showCard. Every card reaches the
 * screen through attach, which calls dismiss first, so overlayView refers only to the card
 * attached last. Card actions call dismiss before they run their callback. When host or onRetry is
 * null, the actions that use them do nothing or are left out.
 */
package com.dravomex.mwledgerly.autorecord

import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.dravomex.mwledgerly.R

/**
 * 识别结果浮动卡片（悬浮窗）。
 *
 * 账单卡片：金额、分类、时间，点击打开 App 并带上账单；错误 / 网络错误 / 未识别 / 重复账单卡片：
 * 标题 + 提示 + 打开 App。同一时间只显示一张卡片，由 [BaseAutoRecordService] 管理。
 */
class ResultOverlayView(
    private val context: Context,
    private val windowManager: WindowManager,
    private val host: BaseAutoRecordService? = null,
    private val onRetry: (() -> Unit)? = null,
    private val useAnimationFix: Boolean = false
) {

    companion object {
        private const val TAG = "AutoRecord.Overlay"
    }

    /**
     * Only attach sets this field, and only after addView succeeds; dismiss sets it back to null.
     * A null value means no card is on screen.
     */
    var overlayView: View? = null
        private set

    /**
     * Only the bill card assigns this field, so setDailySummaryText has an effect only after show
     * has built a bill.
     */
    private var summaryView: TextView? = null

    /** 显示识别结果；type 为 error 时显示错误卡片 */
    fun show(context: Context, item: AutoRecordResultItem) {
        // An error item reuses the OTHER card. billTypeName becomes the title, or an empty string
        // when it is null, and dec becomes the tips. With a null host, the open action does
        // nothing.
        if (item.type == "error") {
            showCard(context, OverlayErrorType.OTHER, item.billTypeName ?: "", item.dec) { host?.openApp() }
            return
        }
        val card = newCard(context)
        card.addView(text(context, context.getString(R.string.autorecord_result_title), 14f))
        card.addView(text(context, item.formattedAmount, 24f))
        card.addView(text(context, item.fullCategoryName, 14f))
        if (item.formattedDate.isNotEmpty()) card.addView(text(context, item.formattedDate, 12f))
        // The summary line is added empty and GONE, so it takes no space until setDailySummaryText
        // fills it in and makes it visible.
        summaryView = text(context, "", 12f).also { it.visibility = View.GONE; card.addView(it) }
        // Tapping anywhere on the card removes it before the item is handed to the host. The new
        // app screen therefore never has the overlay on top of it.
        card.setOnClickListener {
            dismiss()
            host?.openAppWithAutoRecordData(item)
        }
        // Passing null leaves out the open-app action, because tapping the card already opens the
        // app. The row then holds only retry (if configured) and close.
        addActions(context, card, null)
        attach(card)
    }

    /**
     * Each of the three notice helpers uses its own string resource when tips is null. An explicit
     * empty string hides the tips line instead.
     */
    fun showNetworkError(context: Context, tips: String?, onOpenApp: () -> Unit) =
        showCard(context, OverlayErrorType.NETWORK_ERROR, context.getString(R.string.autorecord_network_error_title),
            tips ?: context.getString(R.string.autorecord_network_error_tips), onOpenApp)

    fun showNotRecognized(context: Context, tips: String?, onOpenApp: () -> Unit) =
        showCard(context, OverlayErrorType.NOT_RECOGNIZED, context.getString(R.string.autorecord_not_bill_title),
            tips ?: context.getString(R.string.autorecord_not_bill_tips), onOpenApp)

    fun showRepeatBill(context: Context, tips: String?, onOpenApp: () -> Unit) =
        showCard(context, OverlayErrorType.REPEAT_BILL, context.getString(R.string.autorecord_repeat_title),
            tips ?: context.getString(R.string.autorecord_repeat_tips), onOpenApp)

    fun setDailySummaryText(text: String) {
        summaryView?.apply {
            this.text = text
            visibility = View.VISIBLE
        }
    }

    fun dismiss() {
        val view = overlayView ?: return
        // The field is cleared before removeView, so a second dismiss returns at once. Any
        // exception from removeView, for example for a view that is no longer attached, is
        // swallowed.
        overlayView = null
        try { windowManager.removeView(view) } catch (_: Exception) {}
    }

    private fun showCard(context: Context, type: OverlayErrorType, title: String, tips: String?, onOpenApp: () -> Unit) {
        Log.d(TAG, "显示卡片 [$type]")
        val card = newCard(context)
        card.addView(text(context, title, 16f))
        // A null or empty tips value adds no line at all, so the card holds only its title and
        // actions.
        if (!tips.isNullOrEmpty()) card.addView(text(context, tips, 13f))
        card.setOnClickListener {
            dismiss()
            onOpenApp()
        }
        addActions(context, card, onOpenApp)
        attach(card)
    }

    private fun addActions(context: Context, card: LinearLayout, onOpenApp: (() -> Unit)?) {
        val row = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        // Actions are added left to right: retry, then open app, then close. Close is always
        // present.
        onRetry?.let { retry ->
            row.addView(action(context, R.string.autorecord_retry) { dismiss(); retry() })
        }
        onOpenApp?.let { open -> row.addView(action(context, R.string.autorecord_open_app) { dismiss(); open() }) }
        row.addView(action(context, R.string.autorecord_close) { dismiss() })
        card.addView(row)
    }

    private fun newCard(context: Context) = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        // The padding converts 16 dp to pixels. At density 2.0 it is 32 px, and the same value is
        // reused as the corner radius.
        val pad = (16 * context.resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
        background = GradientDrawable().apply {
            setColor(Color.WHITE)
            cornerRadius = pad.toFloat()
        }
        isClickable = true
    }

    private fun text(context: Context, value: String, sizeSp: Float) = TextView(context).apply {
        text = value
        textSize = sizeSp
        setTextColor(Color.DKGRAY)
    }

    private fun action(context: Context, label: Int, onClick: () -> Unit) = TextView(context).apply {
        text = context.getString(label)
        textSize = 14f
        setTextColor(Color.rgb(0x21, 0x96, 0xF3))
        // These paddings are raw pixels, not dp, so the gaps look smaller on dense screens.
        setPadding(0, 16, 32, 0)
        setOnClickListener { onClick() }
    }

    private fun attach(card: View) {
        // Removing any previous card here keeps at most one card in the window at a time.
        dismiss()
        // TYPE_APPLICATION_OVERLAY is required from Android 8.0 (API 26); older releases use the
        // deprecated TYPE_PHONE.
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            @Suppress("DEPRECATION")
            WindowManager.LayoutParams.TYPE_PHONE
        }
        // The card spans the full width and is as tall as its content. FLAG_NOT_FOCUSABLE lets key
        // input and touches outside the card reach the app underneath.
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            type,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        ).apply {
            gravity = Gravity.TOP
            // With TOP gravity, y offsets the card 120 px below the top edge.
            y = 120
            // 无障碍模式下窗口动画会导致卡片闪烁，直接关闭动画
            windowAnimations = if (useAnimationFix) 0 else android.R.style.Animation_Toast
        }
        try {
            // If addView throws, the error is only logged and overlayView stays null, so a later
            // dismiss has nothing to remove.
            windowManager.addView(card, params)
            overlayView = card
        } catch (e: Exception) {
            Log.e(TAG, "添加结果卡片失败: ${e.message}")
        }
    }
}
