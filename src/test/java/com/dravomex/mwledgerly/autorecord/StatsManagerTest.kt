/*
 * Checks that StatsManager stores daily and monthly figures in the auto_record_stats preferences
 * and resets them once the stored day or month has passed. The test records figures and rebuilds
 * the singleton to read them back. It then backdates stats_date and captures through the floating
 * ball. Last, it backdates monthly_date and rebuilds again.
 */
package com.dravomex.mwledgerly.autorecord

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import server.LedgerServer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp-hdpi", shadows = [host.ShadowScreenImageReader::class, host.ShadowScreenProjectionManager::class])
class StatsManagerTest {

    @After
    fun tearDown() = LedgerServer.stop()

    /** 日、月统计持久化，重启后恢复；跨天后的第一次截屏从零计起，存储的月份过去后清零 */
    @Test
    fun figuresSurviveRestartAndResetWhenDayOrMonthPasses() {
        val app = AutoRecordTestSupport.setUp()
        val stats = StatsManager.getInstance(app)
        stats.recordCapture()
        // The asserts below expect the call with 1 to land in dailyExpense (25.0) and the call
        // with 2 in dailyIncome (100.0), giving a success count of 2.
        stats.recordSuccess(25.0, 1, ServiceType.FLOATING_BALL)
        stats.recordSuccess(100.0, 2, ServiceType.FLOATING_BALL)
        stats.updateMonthlyStats(300.0, 900.0)
        // Rebuilding the singleton reads every figure back from storage.
        val again = AutoRecordTestSupport.freshStats()
        assertEquals(2, again.successCount)
        assertEquals(25.0, again.dailyExpense, 0.001)
        assertEquals(100.0, again.dailyIncome, 0.001)
        assertEquals(300.0, again.monthlyExpense, 0.001)

        // The figures were last stored yesterday: the ball's next capture counts from zero.
        val prefs = app.getSharedPreferences("auto_record_stats", 0)
        prefs.edit().putString("stats_date", "2000-01-01").commit()
        AutoRecordTestSupport.screen("支付成功", "-25.80", "星巴克咖啡")
        AutoRecordTestSupport.startBall().performClick()
        AutoRecordTestSupport.waitFor { AutoRecordTestSupport.overlayTexts().contains("今日已记 1 笔，支出 ¥25.80") }
        // The reset cleared income as well: 100.0 became 0.0.
        assertEquals(0.0, again.dailyIncome, 0.001)
        AutoRecordTestSupport.waitFor {
            // The capture count restarted too: it shows 1 capture, not 2.
            AutoRecordTestSupport.notificationText(AutoRecordFloatingService.NOTIFICATION_ID)?.contains("已记账 1 笔 / 识别 1 次") == true }

        prefs.edit().putString("monthly_date", "2000-01").commit()
        // The stored month has passed, so monthly income reads 0.0 instead of 900.0.
        assertEquals(0.0, AutoRecordTestSupport.freshStats().monthlyIncome, 0.001)
    }
}
