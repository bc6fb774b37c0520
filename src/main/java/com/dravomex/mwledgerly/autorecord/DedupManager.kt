/*
 * isDuplicate keys each record by amount, source and content hash. It remembers when that key was
 * last accepted and reports a repeat inside the time window, sharing one process-wide instance.
 */
package com.dravomex.mwledgerly.autorecord

import java.util.concurrent.ConcurrentHashMap

class DedupManager private constructor() {

    /**
     * Each key maps to the time it was last accepted, not last seen.
     */
    private val history = ConcurrentHashMap<String, Long>()

    /** 同一 key 在时间窗口内再次出现视为重复 */
    fun isDuplicate(amount: Double, source: String?, content: String?, timeWindowMs: Long = 30000L): Boolean {
        // Null content becomes "0" and a null source becomes empty, so null inputs still form a
        // key.
        val contentHash = content?.hashCode()?.toString(16) ?: "0"
        val key = "${amount}_${source ?: ""}_$contentHash"
        val now = System.currentTimeMillis()
        val last = history[key]
        // A repeat returns without updating the time, so the window runs from the first accepted
        // call. With 30000 ms, calls at 0 and 20000 match, but a call at 40000 is accepted and
        // recorded.
        if (last != null && now - last < timeWindowMs) {
            return true
        }
        history[key] = now
        cleanup(now, timeWindowMs)
        return false
    }

    // 清理超过两倍时间窗口的记录
    private fun cleanup(now: Long, timeWindowMs: Long) {
        // Uses the current call's window, dropping entries older than twice that window.
        history.entries.removeIf { now - it.value > timeWindowMs * 2 }
    }

    // 单例实例
    companion object {

        @Volatile
        private var instance: DedupManager? = null

        fun getInstance(): DedupManager {
            // Double-checked locking with @Volatile creates exactly one instance even when threads
            // race.
            return instance ?: synchronized(this) {
                instance ?: DedupManager().also { instance = it }
            }
        }
    }
}
