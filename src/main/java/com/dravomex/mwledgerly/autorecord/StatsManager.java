/*
 * Keeps auto-record daily counters and daily and monthly income and expense totals in memory and
 * mirrors them to a private SharedPreferences file. A single instance built from the application
 * context restores values on construction: daily figures only if the stored date is today, and
 * monthly ones only if the stored month is the current one. recordCapture, recordSuccess and
 * updateMonthlyStats change the fields, and they are written back only by persist, which
 * updateMonthlyStats calls. persist stamps today's date and month so that the next restore accepts
 * the stored values.
 */
package com.dravomex.mwledgerly.autorecord;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravomex.mwledgerly.R;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.Locale;

/**
 * 统计管理器。
 *
 * 跟踪截屏次数/成功次数/支出/收入，并持久化到 SharedPreferences。
 * 跨天自动重置每日统计。每月自动重置月度统计。
 */
public final class StatsManager {

    private static final String TAG = "AutoRecord.StatsManager";
    private static final String PREFS_NAME = "auto_record_stats";
    private static final String KEY_CAPTURE_COUNT = "capture_count";
    private static final String KEY_SUCCESS_COUNT = "success_count";
    private static final String KEY_DAILY_EXPENSE = "daily_expense";
    private static final String KEY_DAILY_INCOME = "daily_income";
    private static final String KEY_STATS_DATE = "stats_date";
    private static final String KEY_MONTHLY_EXPENSE = "monthly_expense";
    private static final String KEY_MONTHLY_INCOME = "monthly_income";
    private static final String KEY_MONTHLY_DATE = "monthly_date";

    /**
     * Volatile so that the double-checked locking in Companion sees a fully constructed instance.
     */
    private volatile static StatsManager instance;

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {}

        public StatsManager getInstance(Context context) {
            StatsManager result = instance;
            if (result == null) {
                synchronized (this) {
                    result = instance;
                    if (result == null) {
                        // Keeps the application context so the singleton holds no Activity; the
                        // context passed on later calls is ignored.
                        Context applicationContext = context.getApplicationContext();
                        result = new StatsManager(applicationContext);
                        instance = result;
                    }
                }
            }
            return result;
        }
    }

    public static StatsManager getInstance(Context context) {
        return Companion.getInstance(context);
    }

    private final SharedPreferences prefs;
    private int captureCount;
    private int successCount;
    private double dailyExpense;
    private double dailyIncome;
    private double monthlyExpense;
    private double monthlyIncome;

    private StatsManager(Context context) {
        // Mode 0 is MODE_PRIVATE.
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, 0);
        prefs = sp;

        restore();
    }

    /** 获取当前截屏次数（当日累计）。 */
    public int getCaptureCount() {
        return captureCount;
    }

    /** 获取当前成功记账次数（当日累计）。 */
    public int getSuccessCount() {
        return successCount;
    }

    /** 获取当日支出总额。 */
    public double getDailyExpense() {
        return dailyExpense;
    }

    /** 获取当日收入总额。 */
    public double getDailyIncome() {
        return dailyIncome;
    }

    /** 获取月度支出。 */
    public double getMonthlyExpense() {
        return monthlyExpense;
    }

    /** 获取月度收入。 */
    public double getMonthlyIncome() {
        return monthlyIncome;
    }

    // ===== 实例方法 =====

    /**
     * 从 SharedPreferences 恢复统计数据。
     *
     * 日期匹配当天 → 恢复当天统计；日期不同 → 清除已保存的每日统计。
     * 月份匹配当月 → 恢复月度统计；月份不同 → 重置月度统计。
     */
    public void restore() {
        // Dates compare as ISO strings from LocalDate.toString; a missing key reads as empty,
        // which never equals today, so first use takes the reset branch.
        String storedDate = prefs.getString(KEY_STATS_DATE, "");
        if (storedDate == null) {
            storedDate = "";
        }
        String today = LocalDate.now().toString();
        if (storedDate.equals(today)) {
            captureCount = prefs.getInt(KEY_CAPTURE_COUNT, 0);
            successCount = prefs.getInt(KEY_SUCCESS_COUNT, 0);
            // Amounts are stored as floats, so restored totals have float precision rather than
            // the double value held before persist.
            dailyExpense = prefs.getFloat(KEY_DAILY_EXPENSE, 0.0F);
            dailyIncome = prefs.getFloat(KEY_DAILY_INCOME, 0.0F);
            android.util.Log.i(TAG, "恢复统计: 截屏" + captureCount + "次, 成功" + successCount + "次, 支出¥" + String.format("%.2f", dailyExpense) + ", 收入¥" + String.format("%.2f", dailyIncome));
        } else {
            // The date key is removed along with the counters, so the daily keys stay absent until
            // persist writes a fresh set.
            prefs.edit()
                .remove(KEY_CAPTURE_COUNT)
                .remove(KEY_SUCCESS_COUNT)
                .remove(KEY_DAILY_EXPENSE)
                .remove(KEY_DAILY_INCOME)
                .remove(KEY_STATS_DATE)
                .apply();
            android.util.Log.i(TAG, "跨天重置统计");
        }

        String storedMonth = prefs.getString(KEY_MONTHLY_DATE, "");
        String savedMonth = storedMonth != null ? storedMonth : "";
        // Month strings come from YearMonth.toString and include the year, so the same month in a
        // different year does not match.
        String currentMonth = YearMonth.now().toString();
        if (savedMonth.equals(currentMonth)) {
            monthlyExpense = prefs.getFloat(KEY_MONTHLY_EXPENSE, 0.0F);
            monthlyIncome = prefs.getFloat(KEY_MONTHLY_INCOME, 0.0F);
            String monthlyExpenseStr = String.format("%.2f", monthlyExpense);
            String monthlyIncomeStr = String.format("%.2f", monthlyIncome);
            android.util.Log.i(TAG, "恢复月度统计: 支出¥" + monthlyExpenseStr + ", 收入¥" + monthlyIncomeStr);
        } else {
            monthlyExpense = 0.0;
            monthlyIncome = 0.0;
            prefs.edit()
                .remove(KEY_MONTHLY_EXPENSE)
                .remove(KEY_MONTHLY_INCOME)
                .remove(KEY_MONTHLY_DATE)
                .apply();
            android.util.Log.i(TAG, "跨月重置月度统计");
        }
    }

    /**
     * 更新月度统计并持久化。
     *
     * @param monthlyExpense 月度支出总额
     * @param monthlyIncome 月度收入总额
     */
    public void updateMonthlyStats(double monthlyExpense, double monthlyIncome) {
        // Replaces the monthly totals rather than adding to them, then persists every field,
        // including the daily ones and both date stamps.
        this.monthlyExpense = monthlyExpense;
        this.monthlyIncome = monthlyIncome;
        persist();
        android.util.Log.i(TAG, "更新月度统计: 支出¥"
            + String.format("%.2f", this.monthlyExpense)
            + ", 收入¥"
            + String.format("%.2f", this.monthlyIncome));
    }

    /** 记录一次截屏。 */
    public void recordCapture() {
        // Changes memory only; persist must run for the new count to survive a restart.
        captureCount++;
    }

    /**
     * 记录成功记账。
     *
     * @param amount 金额
     * @param type 交易类型（1=支出, 2=收入）
     * @param serviceType 触发服务类型
     */
    public void recordSuccess(double amount, int type, ServiceType serviceType) {
        successCount++;
        // Types other than 1 and 2 still count as a success but add to neither total; the daily
        // fields stay in memory until persist runs.
        if (type == 1) {
            dailyExpense += amount;
        } else if (type == 2) {
            dailyIncome += amount;
        }
        // 按服务类型累计成功次数
        String serviceTypeLower = serviceType.name().toLowerCase(Locale.ROOT);
        // For example, FLOATING_BALL accumulates under success_floating_ball; this count is
        // written at once and is never removed by the daily or monthly reset logic.
        String successKey = "success_" + serviceTypeLower;
        final int currentSuccess = prefs.getInt(successKey, 0);
        final int newSuccess = currentSuccess + 1;
        prefs.edit().putInt(successKey, newSuccess).apply();
    }

    /**
     * 跨天重置每日统计。
     *
     * 保存的日期不是今天时，清零每日统计并删除已保存的每日数据。
     */
    public void resetDailyIfNeeded() {
        String storedDate = prefs.getString(KEY_STATS_DATE, "");
        String savedDate = storedDate != null ? storedDate : "";
        String today = LocalDate.now().toString();
        // Zeroes the in-memory daily fields and removes their keys while leaving the monthly
        // figures alone; if nothing has been persisted today, the stored date is absent and counts
        // recorded earlier today are cleared as well.
        if (!savedDate.equals(today)) {
            captureCount = 0;
            successCount = 0;
            dailyExpense = 0.0;
            dailyIncome = 0.0;
            prefs.edit()
                .remove(KEY_CAPTURE_COUNT)
                .remove(KEY_SUCCESS_COUNT)
                .remove(KEY_DAILY_EXPENSE)
                .remove(KEY_DAILY_INCOME)
                .remove(KEY_STATS_DATE)
                .apply();
            android.util.Log.i(TAG, "跨天重置统计");
        }
    }

    /**
     * 格式化每日摘要文本，供通知显示。
     *
     * @return 包含成功次数和当日支出的摘要文本
     */
    public String getDailySummary(Context context) {
        // Fills the string resource with the success count and the daily expense formatted to two
        // decimals; String.format here uses the default locale.
        String cnStats = context.getString(R.string.auto_record_daily_summary, new Object[]{Integer.valueOf(successCount), String.format("%.2f", dailyExpense)});
        return cnStats;
    }

    /**
     * Writes every field in one asynchronous apply and stamps today's date and current month, so
     * that the next restore or resetDailyIfNeeded treats the values as current.
     */
    public void persist() {
        prefs.edit()
            .putInt(KEY_CAPTURE_COUNT, captureCount)
            .putInt(KEY_SUCCESS_COUNT, successCount)
            .putFloat(KEY_DAILY_EXPENSE, (float) dailyExpense)
            .putFloat(KEY_DAILY_INCOME, (float) dailyIncome)
            .putString(KEY_STATS_DATE, LocalDate.now().toString())
            .putFloat(KEY_MONTHLY_EXPENSE, (float) monthlyExpense)
            .putFloat(KEY_MONTHLY_INCOME, (float) monthlyIncome)
            .putString(KEY_MONTHLY_DATE, YearMonth.now().toString())
            .apply();
    }
}
