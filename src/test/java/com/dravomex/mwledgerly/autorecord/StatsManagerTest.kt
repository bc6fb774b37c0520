package com.dravomex.mwledgerly.autorecord

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StatsManagerTest {

    private fun fresh(): StatsManager {
        StatsManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        return StatsManager.getInstance(RuntimeEnvironment.getApplication())
    }

    /** 日、月统计持久化，重启后恢复；存储的日期或月份过去后清零（C6） */
    @Test
    fun figuresSurviveRestartAndResetWhenDayOrMonthPasses() {
        val stats = fresh()
        stats.recordCapture()
        stats.recordSuccess(25.0, 1, ServiceType.FLOATING_BALL)
        stats.recordSuccess(100.0, 2, ServiceType.FLOATING_BALL)
        stats.updateMonthlyStats(300.0, 900.0)
        val again = fresh()
        assertEquals(2, again.successCount)
        assertEquals(25.0, again.dailyExpense, 0.001)
        assertEquals(100.0, again.dailyIncome, 0.001)
        assertEquals(300.0, again.monthlyExpense, 0.001)

        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("auto_record_stats", 0)
        prefs.edit().putString("stats_date", "2000-01-01").putString("monthly_date", "2000-01").commit()
        again.resetDailyIfNeeded()
        val later = fresh()
        assertEquals(0, later.captureCount)
        assertEquals(0.0, later.dailyExpense, 0.001)
        assertEquals(0.0, later.monthlyIncome, 0.001)
    }
}
