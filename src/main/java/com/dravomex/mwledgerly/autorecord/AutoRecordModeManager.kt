package com.dravomex.mwledgerly.autorecord

import android.content.Context
import android.content.Intent
import android.util.Log

/**
 * 自动记账模式管理：同一时间只允许一种 [ServiceType] 运行，无障碍模式优先。
 */
object AutoRecordModeManager {

    private const val TAG = "AutoRecord.ModeManager"

    @Volatile
    private var activeMode: ServiceType = ServiceType.NONE

    /** 激活模式；已有其他模式运行时返回 false。 */
    @Synchronized
    fun activate(type: ServiceType): Boolean {
        if (activeMode != ServiceType.NONE && activeMode != type) return false
        activeMode = type
        Log.i(TAG, "模式已激活: $type")
        return true
    }

    /** 仅当 [type] 为当前模式时才释放。 */
    @Synchronized
    fun deactivate(type: ServiceType) {
        if (activeMode == type) {
            activeMode = ServiceType.NONE
            Log.i(TAG, "模式已释放: $type")
        }
    }

    @Synchronized
    fun forceReset() {
        activeMode = ServiceType.NONE
    }

    fun isAccessibilityRunning(): Boolean = activeMode == ServiceType.ACCESSIBILITY

    fun getActiveMode(): ServiceType = activeMode

    /** 停止当前运行的模式对应的服务。 */
    fun stopAllModes(context: Context) {
        when (activeMode) {
            ServiceType.FLOATING_BALL -> context.startService(
                Intent(context, AutoRecordFloatingService::class.java).setAction(AutoRecordFloatingService.ACTION_STOP)
            )
            ServiceType.NOTIFICATION_TILE -> context.startService(
                Intent(context, AutoRecordCaptureService::class.java).setAction(AutoRecordCaptureService.ACTION_STOP)
            )
            // 无障碍服务只能由自身关闭
            ServiceType.ACCESSIBILITY -> AutoRecordAccessibilityService.serviceInstance?.disableSelf()
            ServiceType.NONE -> {}
        }
    }
}
