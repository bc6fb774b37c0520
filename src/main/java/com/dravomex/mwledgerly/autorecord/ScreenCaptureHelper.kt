/*
 * Opens the system screen-capture consent screen from the host Activity and keeps the granted
 * result code and data for later callers. requestPermission stores one pending callback and
 * launches the intent. onActivityResult, registered as a Flutter activity-result listener, saves a
 * grant and answers that callback. release resets the stored state to cancelled.
 */
package com.dravomex.mwledgerly.autorecord

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import io.flutter.plugin.common.PluginRegistry

/**
 * 在宿主 Activity 上申请 MediaProjection 授权，保存授权结果供服务使用。
 */
class ScreenCaptureHelper(private val activity: Activity) : PluginRegistry.ActivityResultListener {

    companion object {
        const val REQUEST_CODE_SCREEN_CAPTURE = 10086
    }

    private var resultCode = Activity.RESULT_CANCELED
    private var resultData: Intent? = null
    private var pendingCallback: ((Boolean) -> Any?)? = null

    /** 弹出系统录屏授权；用户应答后以是否授权回调 [callback]。 */
    fun requestPermission(callback: (Boolean) -> Any?) {
        pendingCallback = callback
        val manager = activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        activity.startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE_SCREEN_CAPTURE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Results for other request codes return false, so Flutter passes them on to other
        // listeners.
        if (requestCode != REQUEST_CODE_SCREEN_CAPTURE) return false
        // A grant needs both RESULT_OK and non-null data. A refusal does not overwrite a grant
        // saved earlier.
        val granted = resultCode == Activity.RESULT_OK && data != null
        if (granted) {
            this.resultCode = resultCode
            resultData = data
        }
        // The callback is cleared before it runs, so each request answers at most once, even if a
        // duplicate result arrives.
        val callback = pendingCallback
        pendingCallback = null
        callback?.invoke(granted)
        return true
    }

    fun getResultCode(): Int = resultCode

    fun getResultData(): Intent? = resultData

    /** 丢弃已保存的授权，下次需重新申请。 */
    fun release() {
        resultCode = Activity.RESULT_CANCELED
        resultData = null
    }
}
