package com.dravomex.mwledgerly.autorecord

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.util.Log
import androidx.core.app.NotificationManagerCompat

/**
 * 自动记账所需权限的查询与设置页跳转。
 */
class PermissionHelper(private val activity: Activity) {

    companion object {
        private const val TAG = "AutoRecord.Permission"
        const val REQUEST_CODE_NOTIFICATION = 10088

        /** 各厂商的自启动管理页 */
        private val AUTO_START_COMPONENTS = listOf(
            ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
            ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            ComponentName("com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity"),
        )

        fun getManufacturerName(): String = Build.MANUFACTURER
    }

    private val packageUri: Uri get() = Uri.parse("package:${activity.packageName}")

    fun hasOverlayPermission(): Boolean = Settings.canDrawOverlays(activity)

    fun hasNotificationPermission(): Boolean =
        NotificationManagerCompat.from(activity).areNotificationsEnabled()

    fun isBatteryOptimizationDisabled(): Boolean =
        (activity.getSystemService(Activity.POWER_SERVICE) as PowerManager)
            .isIgnoringBatteryOptimizations(activity.packageName)

    /** 无障碍设置中是否已开启本应用的 [AutoRecordAccessibilityService] */
    fun hasAccessibilityPermission(): Boolean {
        val own = ComponentName(activity, AutoRecordAccessibilityService::class.java)
        val enabled = Settings.Secure.getString(
            activity.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
        ) ?: return false
        return enabled.split(':').any { ComponentName.unflattenFromString(it) == own }
    }

    fun requestOverlayPermission() {
        activity.startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, packageUri))
    }

    /** Android 13+ 走运行时权限（结果经 [REQUEST_CODE_NOTIFICATION] 回调），更低版本打开通知设置页。 */
    fun requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), REQUEST_CODE_NOTIFICATION)
        } else {
            activity.startActivity(
                Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
            )
        }
    }

    fun openAccessibilitySettings() {
        activity.startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
    }

    fun openBatteryOptimizationSettings() {
        activity.startActivity(Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, packageUri))
    }

    fun openPowerSavingSettings() {
        activity.startActivity(Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS))
    }

    /** 依次尝试厂商自启动管理页；打开了其中一个返回 true。 */
    fun openAutoStartSettings(): Boolean {
        for (component in AUTO_START_COMPONENTS) {
            val intent = Intent().setComponent(component)
            if (activity.packageManager.resolveActivity(intent, 0) == null) continue
            try {
                activity.startActivity(intent)
                return true
            } catch (e: Exception) {
                Log.w(TAG, "打开自启动设置失败 [$component]: ${e.message}")
            }
        }
        return false
    }
}
