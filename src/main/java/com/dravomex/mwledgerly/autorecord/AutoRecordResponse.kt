/*
 * Parses an API response object into a code, a message and result items. isSuccess is true only
 * when the code is exactly "1", and a missing code becomes "".
 */
package com.dravomex.mwledgerly.autorecord

import org.json.JSONException
import org.json.JSONObject

/**
 * AutoRecord API 响应
 */
data class AutoRecordResponse(
    val code: String,                       // "1" 表示成功
    val msg: String?,
    val data: List<AutoRecordResultItem>?
) {
    val isSuccess: Boolean
        get() = code == "1"

    companion object {
        @Throws(JSONException::class)
        fun fromJson(json: JSONObject): AutoRecordResponse {
            val dataArray = json.optJSONArray("data")
            // A missing or non-array "data" gives null rather than an empty list. A non-object
            // element makes getJSONObject throw JSONException, which fromJson declares.
            val dataList = dataArray?.let { array ->
                List(array.length()) { index ->
                    AutoRecordResultItem.fromJson(array.getJSONObject(index))
                }
            }

            return AutoRecordResponse(
                code = json.optString("code", ""),
                msg = json.optStringOrNull("msg"),
                data = dataList
            )
        }
    }
}
