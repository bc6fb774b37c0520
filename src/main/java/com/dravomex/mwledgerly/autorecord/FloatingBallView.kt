package com.dravomex.mwledgerly.autorecord

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView

/**
 * 悬浮球：Phase 1 的空闲球（由 [AutoRecordBridge] 添加）与 Phase 2 服务中的悬浮球。
 * 点击交给 [onClick]，长按交给 [onLongPress]（服务中用于停止服务）。
 */
@SuppressLint("ViewConstructor")
class FloatingBallView(
    context: Context,
    windowManager: WindowManager,
    onClick: () -> Any?,
    onLongPress: (() -> Unit)? = null,
    systemAlertForIdleBall: Boolean = false,
) : TextView(context) {

    companion object {
        private const val BALL_SIZE_DP = 56
        private const val TEXT_IDLE = "记账"
        private const val TEXT_PROCESSING = "识别中"
    }

    /** 悬浮球窗口参数（addView 时使用） */
    val windowLayoutParams: WindowManager.LayoutParams

    init {
        val size = (BALL_SIZE_DP * resources.displayMetrics.density).toInt()
        @Suppress("DEPRECATION")
        val type = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            systemAlertForIdleBall -> WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
            else -> WindowManager.LayoutParams.TYPE_PHONE
        }
        windowLayoutParams = WindowManager.LayoutParams(
            size, size, type,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            PixelFormat.TRANSLUCENT,
        ).apply { gravity = Gravity.END or Gravity.CENTER_VERTICAL }
        text = TEXT_IDLE
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(0xFF4CAF50.toInt())
        }
        setOnClickListener { onClick() }
        if (onLongPress != null) setOnLongClickListener { onLongPress(); true }
    }

    fun setProcessing(processing: Boolean) {
        text = if (processing) TEXT_PROCESSING else TEXT_IDLE
    }

    /** 记账成功时短振动 */
    fun vibrateSuccess() {
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(80, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(80)
        }
    }
}
