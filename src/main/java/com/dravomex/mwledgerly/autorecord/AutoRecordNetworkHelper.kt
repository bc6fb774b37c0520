/*
 * Sends bill text to an AI auto-record endpoint and fetches the current month's expense and income
 * totals, both as encrypted POSTs over one shared OkHttp client. Each request reads its book, user
 * and device identifiers from Flutter's SharedPreferences. It then builds a JSON body, encrypts it
 * with AutoRecordAESHelper and appends a fresh random nonce to the URL. resolveUrl may swap in
 * another host. Responses are checked by headers or body shape and decrypted, gunzipping when the
 * headers say so, before JSON parsing. recognizeBill retries once and throws on failure, while
 * fetchMonthlyStats tries once and returns null on most failures.
 */
package com.dravomex.mwledgerly.autorecord

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.ConnectionPool
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import java.security.SecureRandom
import java.time.LocalDate
import java.util.concurrent.TimeUnit

/**
 * 自动记账网络请求助手
 *
 * 与服务器通信，调用 `/mw/bill/ai/auto` 与 `/mw/bill/base/v2/home/calendar` 接口
 *
 * 功能：
 * - 自动检测响应是否加密（解密）
 * - 自动处理 gzip 压缩（解压缩）
 * - 支持 SharedPreferences 读取（FlutterSharedPreferences）
 */
object AutoRecordNetworkHelper {

    private const val TAG = "AutoRecord.Network"
    /**
     * Both endpoints get the query r (user id), v (app version) and c (nonce) appended per call,
     * so no two request URLs are expected to match.
     */
    private const val API_URL = "https://api.example/mw/bill/ai/auto"
    private const val MONTHLY_STATS_URL = "https://api.example/mw/bill/base/v2/home/calendar"

    // 连接/读取超时（秒）
    private const val CONNECT_TIMEOUT = 10L
    /**
     * These apply per attempt, so a recognizeBill call that uses both attempts can wait about
     * twice as long plus the 500 ms backoff.
     */
    private const val READ_TIMEOUT = 20L
    private const val WRITE_TIMEOUT = 15L

    // 最大响应长度保护
    private const val MAX_RESPONSE_SIZE = 512 * 1024L // 512KB

    // 最大重试次数
    private const val MAX_RETRIES = 1

    /**
     * Feeds randomAlphaNumeric, so the URL nonces come from a cryptographic generator rather than
     * java.util.Random.
     */
    private val secureRandom = SecureRandom()

    // ============================
    // HTTP 客户端（连接池 + 重试）
    // ============================

    private val client: OkHttpClient by lazy {
        // Built on first use and shared by both requests. Up to 2 idle connections are kept for 60
        // seconds. retryOnConnectionFailure lets OkHttp retry some connection failures itself,
        // beneath the explicit retry loop in recognizeBill.
        OkHttpClient.Builder()
            .connectionPool(ConnectionPool(2, 60, TimeUnit.SECONDS))
            .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()
    }

    // =============================
    // 网络请求
    // =============================

    /**
     * 调用 AI 自动记账接口
     *
     * @param context 上下文
     * @param contentList 账单内容列表
     * @param isOutApp 来源标记
     * @param photos 图片列表
     * @return 解析后的响应数据
     * @throws BusinessException 业务错误
     * @throws Exception 网络异常
     */
    suspend fun recognizeBill(
        context: Context,
        contentList: List<String>,
        isOutApp: Int = 1,
        photos: List<String> = emptyList()
    ): AutoRecordResponse = withContext(Dispatchers.IO) {

        // ========== 前置校验：同步网络检查 ==========
        if (!isNetworkAvailable(context)) {
            // The connectivity check comes before any preference read, so an offline device fails
            // fast with this message.
            throw IllegalArgumentException("无网络连接")
        }

        // 从 SharedPreferences 读取参数
        val prefs = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
        // Missing keys read as empty strings. subDeviceId is sent even when empty; only the two
        // values below are required.
        val billBookUuid = prefs.getString("flutter.currentBookUUID", "") ?: ""
        val customKey = prefs.getString("flutter.userID", "") ?: ""
        val subDeviceId = prefs.getString("flutter.subDeviceUUID", "") ?: ""

        if (billBookUuid.isEmpty()) {
            throw IllegalArgumentException("billBookUuid 为空")
        }
        if (customKey.isEmpty()) {
            throw IllegalArgumentException("customKey 为空")
        }

        // 构建请求体
        val body = JSONObject().apply {
            put("billBookUuid", billBookUuid)
            put("customKey", customKey)
            put("subDeviceId", subDeviceId)
            // The lines become a JSON array of strings, while photos are sent as one comma-joined
            // string and omitted entirely when the list is empty.
            put("contentList", JSONArray(contentList))
            if (photos.isNotEmpty()) {
                put("photos", photos.joinToString(","))
            }
            put("isOutApp", isOutApp)
        }

        val version = getAppVersion(context)
        // A new 10-character nonce is drawn on every call and goes only into the URL, not the
        // encrypted body.
        val nonce = randomAlphaNumeric(10)
        val url = "$API_URL?r=$customKey&v=$version&c=$nonce"

        val totalCharCount = contentList.sumOf { it.length }
        val contentCount = contentList.size
        val bookShort = billBookUuid.take(8)
        // Only counts, lengths and the first 8 characters of the book UUID are logged.
        Log.d(TAG, "请求 AI 识别 [lines=$contentCount chars=$totalCharCount isOutApp=$isOutApp book=$bookShort...]")
        // Only the line lengths are logged: the lines are the user's bill text.
        Log.d(TAG, "AI 入参 contentList: ${contentList.joinToString(" | ") { it.length.toString() }}")

        // 加密请求体
        val plainBody = body.toString()
        // The request body is the encrypted string itself, labelled application/json, and the
        // x-encrypted header marks it for the server.
        val encrypted = AutoRecordAESHelper.encrypt(plainBody) ?: throw RuntimeException("AES 加密失败")
        Log.d(TAG, "请求已加密")

        // The request is built once and reused for both attempts; its string body can be sent
        // again.
        val request = Request.Builder()
            .url(resolveUrl(context, url))
            .post(encrypted.toRequestBody("application/json".toMediaType()))
            .addHeader("appKey", "YOUR_APP_KEY")
            .addHeader("os", "android")
            .addHeader("v", version)
            .addHeader("x-encrypted", "true")
            .build()

        // ========== 请求执行：带重试逻辑 ==========
        var response: Response? = null
        var lastError: Exception? = null

        // This runs MAX_RETRIES + 1 attempts, so 2 in total. A successful response, or the last
        // attempt's, breaks out and stays open; every other response is closed before the next
        // attempt.
        for (attempt in 0..MAX_RETRIES) {
            try {
                response = client.newCall(request).execute()
                // Example: attempt 0 gets HTTP 500, so that response is closed and the loop sleeps
                // 500 ms. Attempt 1 breaks whatever its status, and its response is checked below.
                if (response.isSuccessful || attempt == MAX_RETRIES) break
                response.close()

                if (attempt < MAX_RETRIES) {
                    Log.w(TAG, "请求失败(${response.code})，第${attempt + 1}次重试")
                    // Backoff is 500 ms times the attempt number; with MAX_RETRIES at 1 only the
                    // 500 ms step is ever used.
                    delay(500L * (attempt + 1)) // 线性退避
                }
            } catch (e: Exception) {
                // A thrown attempt clears response, so a later success keeps lastError set but
                // unused.
                lastError = e
                response = null
                if (attempt < MAX_RETRIES) {
                    Log.w(TAG, "网络异常，第${attempt + 1}次重试: ${e.message}")
                    delay(500L * (attempt + 1))
                }
            }
        }

        // This is null only when the last attempt threw. lastError then holds its exception.
        if (response == null) {
            throw lastError ?: RuntimeException("网络请求失败")
        }

        // 检查响应大小
        val contentLen = response.body?.contentLength() ?: 0L
        if (contentLen > MAX_RESPONSE_SIZE) {
            response.close()
            throw RuntimeException("响应过大: ${contentLen}bytes")
        }

        // string() reads the whole body and closes it. This happens before the status check, so an
        // error response is consumed too.
        var responseBody = response.body?.string() ?: throw RuntimeException("响应为空")

        // Reached only when the final attempt returned a non-2xx status.
        if (!response.isSuccessful) {
            throw RuntimeException("服务器错误: ${response.code}")
        }

        // 检测并解密响应
        val isEncrypted = isResponseEncrypted(responseBody, response)
        if (isEncrypted) {
            // 移除引号
            var encryptedData = responseBody
            // An encrypted body may arrive as a JSON string literal. Stripping one leading and one
            // trailing quote leaves the raw ciphertext.
            if (encryptedData.startsWith("\"") && encryptedData.endsWith("\"")) {
                encryptedData = encryptedData.substring(1, encryptedData.length - 1)
            }
            responseBody = AutoRecordAESHelper.decrypt(
                encryptedData,
                isCompressed = isResponseCompressed(response)
            ) ?: throw RuntimeException("AES 解密失败")
        }
        Log.d(TAG, "请求成功, 解析响应")

        // 解析完整响应
        val responseObj = AutoRecordResponse.fromJson(JSONObject(responseBody))

        if (!responseObj.isSuccess) {
            val msg = responseObj.msg ?: "未知业务错误"

            // Codes 30001 and 40001 to 40004 get fixed messages. Any other failing code keeps the
            // server's msg, or a generic fallback when msg is null.
            when (responseObj.code) {
                "30001" -> {
                    throw BusinessException("30001", "VIP 功能限制")
                }
                "40001", "40002" -> {
                    throw BusinessException(responseObj.code, "请先登录")
                }
                "40003", "40004" -> {
                    throw BusinessException(responseObj.code, "请先创建账本")
                }
                else -> {
                    throw BusinessException(responseObj.code, msg)
                }
            }
        }

        responseObj
    }

    /**
     * 获取当月收支统计
     *
     * @param context 上下文
     * @return Pair(月支出, 月收入)，失败时返回 null
     */
    suspend fun fetchMonthlyStats(context: Context): Pair<Double, Double>? = withContext(Dispatchers.IO) {
        // Unlike recognizeBill, this reports failures by returning null. Only an encryption
        // failure below still throws.
        if (!isNetworkAvailable(context)) {
            Log.w(TAG, "fetchMonthlyStats: 无网络连接")
            return@withContext null
        }

        // 从 SharedPreferences 读取参数
        val prefs = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
        val billBookUuid = prefs.getString("flutter.currentBookUUID", "") ?: ""
        val customKey = prefs.getString("flutter.userID", "") ?: ""
        val subDeviceId = prefs.getString("flutter.subDeviceUUID", "") ?: ""
        // deviceId is read only here, for the common block of the stats request.
        val deviceId = prefs.getString("flutter.deviceUUID", "") ?: ""

        if (billBookUuid.isEmpty() || customKey.isEmpty()) {
            Log.w(TAG, "fetchMonthlyStats: billBookUuid 或 customKey 为空，跳过")
            return@withContext null
        }

        // 账单月份，格式 yyyyMM
        val today = LocalDate.now()
        // Gives an integer, not a string; for example, month 3 of a year becomes year * 100 + 3,
        // so the month always fills the last two digits.
        val billMonth = today.year * 100 + today.monthValue
        val version = getAppVersion(context)

        // 构建请求体
        val body = JSONObject().apply {
            // This endpoint expects a common block carrying client identity and a business block
            // carrying the book and month.
            put("common", JSONObject().apply {
                put("appKey", "YOUR_APP_KEY")
                put("os", "android")
                put("channel", "xiaomi")
                put("terminal", "app")
                put("deviceId", deviceId)
                put("subDeviceId", subDeviceId)
                put("userId", customKey)
                put("version", version)
            })
            put("business", JSONObject().apply {
                put("billBookUuid", billBookUuid)
                put("billMonth", billMonth)
            })
        }

        val nonce = randomAlphaNumeric(10)
        val url = "$MONTHLY_STATS_URL?r=$customKey&v=$version&c=$nonce"
        val plainBody = body.toString()
        Log.d(TAG, "fetchMonthlyStats: billMonth=$billMonth, book=${billBookUuid.take(8)}...")

        // 加密请求体
        val encrypted = AutoRecordAESHelper.encrypt(plainBody) ?: throw RuntimeException("AES 加密失败")

        val request = Request.Builder()
            .url(resolveUrl(context, url))
            .post(encrypted.toRequestBody("application/json".toMediaType()))
            .addHeader("appKey", "YOUR_APP_KEY")
            .addHeader("os", "android")
            .addHeader("v", version)
            .addHeader("x-encrypted", "true")
            .build()

        // One attempt only; any exception during the call is logged and turned into null.
        val response = try {
            client.newCall(request).execute()
        } catch (e: Exception) {
            Log.w(TAG, "fetchMonthlyStats 网络异常: ${e.message}")
            return@withContext null
        }

        if (!response.isSuccessful) {
            Log.w(TAG, "fetchMonthlyStats 请求失败: ${response.code}")
            response.close()
            return@withContext null
        }

        var responseBody = response.body?.string()
        // The response is closed once the body is read. The header checks below only read headers
        // already received.
        response.close()

        // A null or empty body ends the call with null before any decryption.
        if (responseBody.isNullOrEmpty()) {
            Log.w(TAG, "fetchMonthlyStats 响应为空")
            return@withContext null
        }

        // 检测并解密响应
        if (isResponseEncrypted(responseBody, response)) {
            // 移除引号
            if (responseBody.startsWith("\"") && responseBody.endsWith("\"")) {
                responseBody = responseBody.substring(1, responseBody.length - 1)
            }
            // The same unquote-then-decrypt steps as recognizeBill, but a failed decrypt returns
            // null instead of throwing.
            responseBody = AutoRecordAESHelper.decrypt(
                responseBody,
                isCompressed = isResponseCompressed(response)
            )
            if (responseBody == null) {
                Log.w(TAG, "fetchMonthlyStats AES 解密失败")
                return@withContext null
            }
        }

        try {
            val json = JSONObject(responseBody)
            // optString turns a numeric code into text, so code 0 or 200 sent as a number also
            // passes. A missing code becomes an empty string and is rejected.
            val code = json.optString("code", "")
            if (code != "0" && code != "200") {
                Log.w(TAG, "fetchMonthlyStats 业务错误: code=$code, msg=${json.optString("msg", "")}")
                return@withContext null
            }
            val data = json.optJSONObject("data")
            if (data == null) {
                Log.w(TAG, "fetchMonthlyStats data 为空")
                return@withContext null
            }
            // Missing or non-numeric totals read as 0.0, so a partial data object still yields a
            // pair.
            val monthExpense = data.optDouble("monthExpense", 0.0)
            val monthIncome = data.optDouble("monthIncome", 0.0)
            Log.i(TAG, "fetchMonthlyStats 成功: monthExpense=$monthExpense, monthIncome=$monthIncome")
            // The pair is ordered expense first, then income.
            Pair(monthExpense, monthIncome)
        } catch (e: Exception) {
            // Catches JSON parse errors from a malformed body, so they come back as null.
            Log.e(TAG, "fetchMonthlyStats 解析异常: ${e.message}")
            null
        }
    }

    // ============================
    // 工具方法
    // ============================

    /**
     * 设置了 flutter.auto_record_server（如 http://127.0.0.1:8123）时，用它替换地址的协议与主机；
     * 未设置时地址不变。
     */
    internal fun resolveUrl(context: Context, url: String): String {
        val prefs = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
        // An unset or unparseable value returns the URL unchanged.
        val server = prefs.getString("flutter.auto_record_server", null)?.toHttpUrlOrNull() ?: return url
        // Only scheme, host and port are replaced; path and query stay. With a server on port
        // 8123, the nonce query is kept. A server without an explicit port gets its scheme's
        // default port, not the original one.
        return url.toHttpUrl().newBuilder().scheme(server.scheme).host(server.host).port(server.port).build().toString()
    }

    /**
     * Thin wrappers that let other code in the module reuse the private version and nonce helpers.
     */
    internal fun getAppVersionPublic(context: Context): String {
        return getAppVersion(context)
    }

    internal fun randomAlphaNumericPublic(length: Int): String {
        return randomAlphaNumeric(length)
    }

    private fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(network) ?: return false
        // Only the INTERNET capability is checked, which a network can declare before it actually
        // reaches the server. A missing active network or missing capabilities means false.
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    private fun getAppVersion(context: Context): String {
        return try {
            val pkgInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // Both a null versionName and a lookup failure fall back to "1.0.0", which then goes
            // into the URL and headers.
            pkgInfo.versionName ?: "1.0.0"
        } catch (e: PackageManager.NameNotFoundException) {
            "1.0.0"
        }
    }

    private fun randomAlphaNumeric(length: Int): String {
        val chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
        // Each of the length characters is drawn independently from the 62-symbol alphabet. A
        // length of 10 gives 62^10 possible values, and a length of 0 gives an empty string.
        return (1..length).map { chars[secureRandom.nextInt(chars.length)] }.joinToString("")
    }

    /**
     * 检测响应是否为 gzip 压缩
     * 通过 ys 或 Content-Encoding header 判断
     */
    private fun isResponseCompressed(response: Response): Boolean {
        // 优先使用 ys header（服务端自定义标记）
        if (response.header("ys") != null) return true
        // 其次检查标准的 Content-Encoding header
        val encoding = response.header("Content-Encoding") ?: ""
        // The ys header counts whatever its value. For Content-Encoding the match ignores case and
        // accepts any value containing gzip. When OkHttp requested and unpacked gzip itself, it
        // removes this header, so this branch only sees gzip left in place.
        return encoding.lowercase().contains("gzip")
    }

    /**
     * 检测响应是否被加密
     * 通过 d header 或检查响应体是否为带引号的长字符串
     */
    private fun isResponseEncrypted(responseBody: String, response: Response): Boolean {
        // Any value of the d header, even an empty one, marks the response as encrypted.
        val contentEncrypted = response.header("d")
        if (contentEncrypted != null) return true
        // 兼容响应体直接包含加密数据的情况
        return responseBody.length > 20 && responseBody.startsWith("\"") && responseBody.endsWith("\"")
    }
}
