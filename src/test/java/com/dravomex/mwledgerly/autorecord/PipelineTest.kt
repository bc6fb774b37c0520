/*
 * Drives the floating ball from tap to result card against LedgerServer. ballTapRecordsBill checks
 * that one recognised bill shows on the card, in the stats and in the notification.
 * outcomesShowTheirCards walks one ball through a sequence of screens and server states, waiting
 * after each tap for the card text of the expected outcome. It also checks that the bill card
 * opens the app with the bill encoded in the route.
 */
package com.dravomex.mwledgerly.autorecord

import android.widget.LinearLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import server.LedgerServer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp-hdpi", shadows = [host.ShadowScreenImageReader::class, host.ShadowScreenProjectionManager::class])
class PipelineTest {

    @After
    fun tearDown() = LedgerServer.stop()

    /** 悬浮球点击 → 截屏 → 识别 → 账单卡片，统计与通知随之更新 */
    @Test
    fun ballTapRecordsBill() {
        val app = AutoRecordTestSupport.setUp()
        AutoRecordTestSupport.screen("支付成功", "-25.00", "星巴克咖啡")
        val ball = AutoRecordTestSupport.startBall()
        ball.performClick()
        AutoRecordTestSupport.waitFor { AutoRecordTestSupport.overlayTexts().contains("¥25.00") }
        // The card also shows the category path 餐饮/咖啡.
        assertTrue(AutoRecordTestSupport.overlayTexts(), AutoRecordTestSupport.overlayTexts().contains("餐饮/咖啡"))
        assertTrue(ShadowLog.getLogs().none { it.msg.contains("星巴克") })
        val stats = StatsManager.getInstance(app)
        assertEquals(1, stats.successCount)
        // The "-25.00" payment is counted as a daily expense of 25.0.
        assertEquals(25.0, stats.dailyExpense, 0.001)
        AutoRecordTestSupport.waitFor {
            AutoRecordTestSupport.notificationText(AutoRecordFloatingService.NOTIFICATION_ID)?.contains("已记账 1 笔") == true }
    }

    private fun tapFor(ball: FloatingBallView, expected: String) {
        // Sleeps 2.1 s of real time, so each tap comes more than two seconds after the one before.
        Thread.sleep(2100)
        ball.performClick()
        AutoRecordTestSupport.waitFor { AutoRecordTestSupport.overlayTexts().contains(expected) }
    }

    /** 各种结果各有其卡片；账单卡片点击后带账单打开 App */
    @Test
    fun outcomesShowTheirCards() {
        val app = AutoRecordTestSupport.setUp()
        AutoRecordTestSupport.screen("支付成功", "-36.50", "全家便利店")
        val ball = AutoRecordTestSupport.startBall()
        tapFor(ball, "¥36.50")
        assertTrue(AutoRecordTestSupport.overlayTexts().contains("今日已记 1 笔，支出 ¥36.50"))
        // The bill card is the only LinearLayout among the window views.
        AutoRecordTestSupport.windowViews().filterIsInstance<LinearLayout>().single().performClick()
        val route = shadowOf(app).nextStartedActivity.getStringExtra("route")!!
        // The route is "autorecord?data=" followed by Base64 JSON; flag 0 is Base64.DEFAULT.
        val bill = String(android.util.Base64.decode(route.removePrefix("autorecord?data="), 0))
        assertTrue(bill, bill.contains("\"amount\":36.5") && bill.contains("购物"))
        // The same screen again shows "recorded just now" instead of a second bill.
        tapFor(ball, "该账单刚刚已记录")
        AutoRecordTestSupport.screen("支付成功", "-12.00", "交易单号 4200001234567890")
        tapFor(ball, "¥12.00")
        // Two bills so far: 36.50 + 12.00 = 48.50.
        assertTrue(AutoRecordTestSupport.overlayTexts().contains("今日已记 2 笔，支出 ¥48.50"))
        // Repeating the screen that has a transaction number gives a different duplicate message.
        tapFor(ball, "该账单已记录过")
        AutoRecordTestSupport.screen("今天天气不错")
        tapFor(ball, "未识别到账单")
        AutoRecordTestSupport.screen()
        tapFor(ball, "截图为空白")
        AutoRecordTestSupport.screen("支付成功", "-8.00", "地铁")
        // With the server stopped, the tap ends in the network-failure card.
        LedgerServer.stop()
        tapFor(ball, "网络连接失败")
        // Removing the user id leads to the login prompt.
        app.getSharedPreferences("FlutterSharedPreferences", 0).edit().remove("flutter.userID").commit()
        tapFor(ball, "请先登录")
    }
}
