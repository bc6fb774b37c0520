/*
 * Checks the notification-triggered capture flow of AutoRecordCaptureService against LedgerServer,
 * with screen capture supplied by the host shadow classes. The test starts the service, opens the
 * capture activity in capture-only mode, grants consent and passes the service intent the activity
 * issued to the same service. It then waits for the amount on the overlay card and for the
 * notification count. Last, it checks that tapping retry launches the capture activity again.
 */
package com.dravomex.mwledgerly.autorecord

import android.app.Activity
import android.content.Intent
import android.view.View
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import server.LedgerServer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp-hdpi", shadows = [host.ShadowScreenImageReader::class, host.ShadowScreenProjectionManager::class])
class CaptureServiceTest {

    @After
    fun tearDown() = LedgerServer.stop()

    /** 通知栏「分析」→ 授权 → 截屏识别 → 卡片与通知文字 */
    @Test
    fun analyseFromNotificationRecordsBill() {
        val app = AutoRecordTestSupport.setUp()
        AutoRecordTestSupport.screen("支付成功", "-19.90", "星巴克咖啡")
        val service = Robolectric.buildService(AutoRecordCaptureService::class.java,
            Intent(AutoRecordCaptureService.ACTION_START)).create().startCommand(0, 1)
        val activity = Robolectric.buildActivity(AutoRecordCaptureActivity::class.java,
            Intent().putExtra("trigger_capture_only", true).putExtra("from_notification", true)).create().get()
        val consent = shadowOf(activity).nextStartedActivityForResult
        // The pending screen-capture request is answered with RESULT_OK and an empty data Intent.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, Intent())
        // The service intent sent after consent goes to the same service instance, with start id
        // 2, not to a new service.
        service.withIntent(shadowOf(app).nextStartedService).startCommand(0, 2)
        AutoRecordTestSupport.waitFor { AutoRecordTestSupport.overlayTexts().contains("¥19.90") }
        AutoRecordTestSupport.waitFor {
            // One bill was recorded out of one capture.
            AutoRecordTestSupport.notificationText(AutoRecordCaptureService.NOTIFICATION_ID) == "已记账 1 笔 / 识别 1 次" }
        assertEquals(1, StatsManager.getInstance(app).successCount)
        // 「重新识别」：投影已释放，重新请求授权
        val retry = ArrayList<View>()
        // The result card is the only overlay window at this point.
        AutoRecordTestSupport.windowViews().single().findViewsWithText(retry, "重新识别", View.FIND_VIEWS_WITH_TEXT)
        retry.single().performClick()
        val again = shadowOf(app).nextStartedActivity
        assertEquals(AutoRecordCaptureActivity::class.java.name, again.component!!.className)
        assertTrue(again.getBooleanExtra("trigger_capture_only", false))
    }
}
