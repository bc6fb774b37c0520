/*
 * Holds one recognised bill entry parsed from JSON. fromJson fills absent fields with defaults,
 * and the computed properties rebuild display strings for amount, date and category on every
 * access.
 */
package com.dravomex.mwledgerly.autorecord

import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs

/**
 * AutoRecord 识别结果项
 */
data class AutoRecordResultItem(
    val type: String?,
    val dec: String?,
    val billTypeTwoName: String?,            // 消费类型2
    val billTypeTwoIcon: String?,
    val billTypeName: String?,               // 消费类型1
    val billType: Int,                       // 1=支出, 2=收入
    val amount: Double,
    val billTime: Long?                      // Unix 时间戳(毫秒)
) {
    val formattedAmount: String
        get() {
            // The sign comes only from billType, because the amount is printed as its absolute
            // value: billType 1 with amount -12.5 gives "-¥12.50", and only billType 2 gives "+".
            val sign = if (billType == 2) "+" else "-"
            return "$sign¥${String.format("%.2f", abs(amount))}"
        }

    val formattedDate: String
        get() {
            // Zero is handled like null, so an unset time shows as blank rather than as the epoch
            // date.
            if (billTime == null || billTime == 0L) return ""
            val sdf = SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault())
            return sdf.format(Date(billTime))
        }

    val fullCategoryName: String
        get() {
            val cat1 = billTypeName ?: ""
            val cat2 = billTypeTwoName ?: ""
            // For example, "Food" and "Lunch" give "Food/Lunch", while a single name is shown
            // alone.
            return when {
                cat1.isEmpty() && cat2.isEmpty() -> "未分类"
                cat1.isEmpty() -> cat2
                cat2.isEmpty() -> cat1
                else -> "$cat1/$cat2"
            }
        }

    companion object {
        fun fromJson(json: JSONObject): AutoRecordResultItem {
            // A missing billType defaults to 1 and a missing amount to 0.0. billTime is null only
            // when the key is absent; a JSON null gives 0 instead.
            return AutoRecordResultItem(
                type = json.optStringOrNull("type"),
                dec = json.optStringOrNull("dec"),
                billTypeTwoName = json.optStringOrNull("billTypeTwoName"),
                billTypeTwoIcon = json.optStringOrNull("billTypeTwoIcon"),
                billTypeName = json.optStringOrNull("billTypeName"),
                billType = json.optInt("billType", 1),
                amount = json.optDouble("amount", 0.0),
                billTime = if (json.has("billTime")) json.optLong("billTime") else null
            )
        }
    }
}

/** The text under [name], or null when it is missing or JSON null (optString gives "null" then). */
internal fun JSONObject.optStringOrNull(name: String): String? = if (isNull(name)) null else optString(name)
