/*
 * Obtains the user's screen-capture consent and hands the granted result to one of two foreground
 * services. onCreate reads the mode extras and, on a fresh start only, opens the system consent
 * screen. onActivityResult then chooses the floating-ball service or the capture service by
 * isFloatingBallMode, forwards the result code and consent Intent, and finishes.
 * isFloatingBallMode is the only state carried from onCreate to the result callback; a refused
 * consent starts nothing.
 */
package com.dravomex.mwledgerly.autorecord

import android.app.Activity
import android.content.Intent
import android.media.projection.MediaProjectionConfig
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import compat.ForegroundServiceStarter

/**
 * 用于获取 MediaProjection 授权的 Activity
 * 支持普通模式和悬浮球模式
 */
class AutoRecordCaptureActivity : Activity() {

    companion object {
        private const val TAG = "AutoRecord.CaptureActivity"
        /**
         * Matched in onActivityResult; results with any other code only reach super and leave the
         * activity open.
         */
        const val REQUEST_CODE_MEDIA_PROJECTION = 10087

        // Extras
        const val EXTRA_TRIGGER_CAPTURE_ONLY = "trigger_capture_only"
        const val EXTRA_MODE_FLOATING_BALL = "mode_floating_ball"
        const val EXTRA_FROM_NOTIFICATION = "from_notification"
    }

    /**
     * Read in onCreate before the recreation early return, so a recreated activity still sends the
     * consent result to the right service.
     */
    private var isFloatingBallMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // 获取模式参数
        isFloatingBallMode = intent.getBooleanExtra(EXTRA_MODE_FLOATING_BALL, false)

        // 非来自通知时，窗口不获取焦点
        val fromNotification = intent.getBooleanExtra(EXTRA_FROM_NOTIFICATION, false)
        if (!fromNotification) {
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }

        // A recreated activity (e.g. after rotation) still has its consent request open; its
        // answer arrives in onActivityResult, so no second request is made.
        if (savedInstanceState != null) return

        // 检查是否是触发录屏模式
        val isTriggerCapture = intent.getBooleanExtra(EXTRA_TRIGGER_CAPTURE_ONLY, false)
        
        // Both branches make the same request, so the trigger-only extra does not change what
        // happens here.
        if (isTriggerCapture) {
            createProjection()
        } else {
            createProjection()
        }
    }

    private fun createProjection() {
        val projectionManager = getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        
        // Android 14+ 指定默认显示屏
        val captureIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            projectionManager.createScreenCaptureIntent(
                MediaProjectionConfig.createConfigForDefaultDisplay()
            )
        } else {
            projectionManager.createScreenCaptureIntent()
        }
        
        // The answer arrives in onActivityResult under REQUEST_CODE_MEDIA_PROJECTION, where
        // resultCode and the returned Intent are read.
        startActivityForResult(captureIntent, REQUEST_CODE_MEDIA_PROJECTION)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_CODE_MEDIA_PROJECTION) {
            // Both RESULT_OK and a non-null Intent are required; either missing takes the refusal
            // branch and only logs.
            if (resultCode == RESULT_OK && data != null) {
                if (isFloatingBallMode) {
                    // --- 悬浮球模式 (Phase 2) ---
                    Log.d(TAG, "MediaProjection 授权成功，启动悬浮球前台服务 (Phase 2)")
                    // The service receives the untouched resultCode and consent Intent under the
                    // "resultCode" and "data" extras.
                    val serviceIntent = Intent(this, AutoRecordFloatingService::class.java).apply {
                        action = "com.mwledgerly.autorecord.START"
                        putExtra("resultCode", resultCode)
                        putExtra("data", data)
                    }
                    // ForegroundServiceStarter is only called from API 26 on; older versions use a
                    // plain startService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ForegroundServiceStarter.start(this, serviceIntent)
                    } else {
                        startService(serviceIntent)
                    }

                } else {
                    // --- 普通模式 ---
                    Log.d(TAG, "MediaProjection 授权成功，启动截屏服务")
                    val serviceIntent = Intent(this, AutoRecordCaptureService::class.java).apply {
                        action = "com.mwledgerly.autorecord.CAPTURE_START_WITH_CAPTURE"
                        putExtra("resultCode", resultCode)
                        putExtra("data", data)
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ForegroundServiceStarter.start(this, serviceIntent)
                    } else {
                        startService(serviceIntent)
                    }
                }

            } else {
                Log.w(TAG, "MediaProjection 授权被拒绝 [floatingBallMode=$isFloatingBallMode]")
            }
            // Runs after both grant and refusal, so the activity never stays open once the consent
            // screen has answered.
            finish()
        }
    }
}
