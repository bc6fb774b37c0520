/*
 * Uploads a JPEG screenshot to Tencent Cloud COS and returns its CDN address. uploadScreenshot
 * runs on the IO dispatcher and first calls fetchConfig for the bucket, region, CDN prefix and
 * temporary credentials. It then builds a dated object key, signs a PUT with generateAuthorization
 * (built on sha1, hmacSha1 and toHex), and sends the bytes with the session token. Both requests
 * share one OkHttpClient. Any HTTP failure, missing JSON object or thrown exception ends as null
 * rather than an error.
 */
package com.dravomex.mwledgerly.autorecord

import android.content.Context
import android.util.Log
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 腾讯云 COS 场景化截图上传模块
 *
 * - 通过 OkHttp 请求 STS 临时凭证 + 桶配置
 * - 手写 q-sign-algorithm=sha1 签名
 * - 上传到 COS 后返回 CDN URL
 */
object CosUploader {

    private const val TAG = "AutoRecord.CosUploader"
    private const val BASE_URL = "https://api.service.example"
    private const val CONFIG_PATH = "/mw/bill/conf/txk"
    /**
     * Every object key starts with this prefix, followed by a yyyyMMdd folder and the file name.
     */
    private const val OSS_KEY_PREFIX = "mwbill/photo/"

    /**
     * Both the config request and the upload use this client through blocking execute() calls, so
     * callers must stay off the main thread.
     */
    private val client = okhttp3.OkHttpClient()

    /** COS 配置数据类 */
    internal data class OssConfig(
        val bucketName: String,
        val region: String,
        val cdnPrefix: String,
        val tmpSecretId: String,
        val tmpSecretKey: String,
        val sessionToken: String
    )

    /**
     * 从服务端获取 COS 临时凭证和桶配置
     *
     * @param context Android Context
     * @return 配置对象，失败返回 null
     */
    private fun fetchConfig(context: Context): OssConfig? {
        val prefs = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
        val userId = prefs.getString("flutter.userID", "") ?: ""
        val version = AutoRecordNetworkHelper.getAppVersionPublic(context)
        val channel = AutoRecordNetworkHelper.randomAlphaNumericPublic(10)
        // An empty or missing user ID ends the lookup with null before any request is built.
        if (userId.isEmpty()) return null

        val url = "$BASE_URL$CONFIG_PATH?r=$userId&v=$version&c=$channel"
        val request = okhttp3.Request.Builder()
            .url(AutoRecordNetworkHelper.resolveUrl(context, url))
            .get()
            .addHeader("appKey", "YOUR_APP_KEY")
            .addHeader("os", "android")
            .addHeader("v", version)
            .build()

        // This is a blocking call. Network and JSON errors are not caught here and reach the try
        // in uploadScreenshot, while use closes the response on every return path.
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                Log.w(TAG, "获取 COS 配置失败: ${response.code}")
                return null
            }
            val body = response.body?.string() ?: return null
            val json = org.json.JSONObject(body)
            // The data field is accepted either as an object or as an array whose first element is
            // used.
            val data = json.optJSONObject("data")
                ?: json.optJSONArray("data")?.optJSONObject(0)
                ?: return null
            val credentials = data.optJSONObject("credentials") ?: return null
            // optString yields an empty string for missing keys, so fields can be blank; only an
            // absent data or credentials object yields null.
            return OssConfig(
                bucketName = data.optString("bucketName"),
                region = data.optString("region"),
                cdnPrefix = data.optString("cdnPrefix"),
                tmpSecretId = credentials.optString("tmpSecretId"),
                tmpSecretKey = credentials.optString("tmpSecretKey"),
                sessionToken = credentials.optString("sessionToken")
            )
        }
    }

    /**
     * 生成 COS 签名
     *
     * 算法步骤：
     * 1. HttpString = LOWER(method) + "\n" + path + "\n" + "\n" + "host=" + LOWER(host) + "\n"
     * 2. StringToSign = "sha1\n" + "{keyTime}\n" + SHA1(HttpString) + "\n"
     * 3. SignKey = HMAC-SHA1(secretKey, keyTime)
     * 4. Signature = HMAC-SHA1(SignKey, StringToSign)
     * 5. Authorization = q-sign-algorithm=sha1&q-ak=...&q-sign-time=...&q-key-time=...&q-header-list=host&q-url-param-list=&q-signature=...
     */
    private fun generateAuthorization(
        method: String,
        path: String,
        host: String,
        tmpSecretId: String,
        tmpSecretKey: String,
        startTime: Long,
        endTime: Long
    ): String {
        // Start and end are Unix seconds joined by a semicolon, so 1000 and 1600 give "1000;1600".
        // The same text serves as both sign time and key time.
        val keyTime = "$startTime;$endTime"
        val signKey = hmacSha1(tmpSecretKey, keyTime)
        val httpString = "${method.lowercase()}\n$path\n\nhost=${host.lowercase()}\n"
        val stringToSign = "sha1\n$keyTime\n${sha1(httpString)}\n"
        // The key for this second HMAC is the lowercase hex text of signKey, not its raw bytes,
        // because hmacSha1 returns hex.
        val signature = hmacSha1(signKey, stringToSign)
        // Only the host header is signed and the URL parameter list is empty, so the request must
        // send this same Host and carry no query string.
        return "q-sign-algorithm=sha1&q-ak=$tmpSecretId&q-sign-time=$keyTime" +
            "&q-key-time=$keyTime&q-header-list=host&q-url-param-list=&q-signature=$signature"
    }

    /** HMAC-SHA1 签名 */
    private fun hmacSha1(key: String, data: String): String {
        val mac = Mac.getInstance("HmacSHA1")
        val keySpec = SecretKeySpec(key.toByteArray(Charsets.UTF_8), "HmacSHA1")
        mac.init(keySpec)
        val hash = mac.doFinal(data.toByteArray(Charsets.UTF_8))
        return hash.toHex()
    }

    /** SHA1 摘要 */
    private fun sha1(data: String): String {
        val md = MessageDigest.getInstance("SHA-1")
        val hash = md.digest(data.toByteArray(Charsets.UTF_8))
        return hash.toHex()
    }

    /**
     * Each byte becomes two lowercase hex digits, negative bytes included (-1 gives ff), so a
     * 20-byte SHA-1 digest yields 40 characters.
     */
    private fun ByteArray.toHex(): String =
        joinToString("") { "%02x".format(it) }

    /**
     * 将场景截图 JPEG 上传到腾讯云 COS
     *
     * @param context       Android 上下文
     * @param jpegBytes     JPEG 图片字节数组
     * @return CDN URL，失败返回 null
     */
    suspend fun uploadScreenshot(context: Context, jpegBytes: ByteArray): String? =
        withContext(Dispatchers.IO) {
            try {
                val config = fetchConfig(context) ?: return@withContext null

                // Locale.US keeps the folder digits ASCII whatever the device locale is.
                val dateFolder = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
                val fileName = "autorecord_${System.currentTimeMillis()}.jpg"
                // The result looks like mwbill/photo/yyyyMMdd/autorecord_<millis>.jpg.
                val key = "$OSS_KEY_PREFIX$dateFolder/$fileName"
                val host = "${config.bucketName}.cos.${config.region}.myqcloud.com"
                // The signed path and the PUT URL both come from the same key, and the signature
                // only holds if they match.
                val urlPath = "/$key"

                // The time is in seconds to match the key time format, and the signature is valid
                // from now to now + 600.
                val now = System.currentTimeMillis() / 1000
                val auth = generateAuthorization(
                    "put", urlPath, host,
                    config.tmpSecretId, config.tmpSecretKey,
                    now, now + 600 // 10 分钟有效期
                )

                // PUT 上传到 COS
                val url = "https://$host/$key"
                val body = jpegBytes.toRequestBody("image/jpeg".toMediaType())
                val uploadRequest = okhttp3.Request.Builder()
                    .url(AutoRecordNetworkHelper.resolveUrl(context, url))
                    .put(body)
                    .addHeader("Authorization", auth)
                    .addHeader("x-cos-security-token", config.sessionToken)
                    .addHeader("Host", host)
                    .build()

                client.newCall(uploadRequest).execute().use { resp ->
                    if (resp.isSuccessful) {
                        // trimEnd prevents a double slash, so prefixes written with and without a
                        // trailing slash give the same URL.
                        val cdnUrl = "${config.cdnPrefix.trimEnd('/')}/$key"
                        Log.i(TAG, "场景截图上传成功: $cdnUrl")
                        return@withContext cdnUrl
                    } else {
                        Log.w(TAG, "COS 上传失败: ${resp.code}")
                        return@withContext null
                    }
                }
            } catch (e: Exception) {
                // Any exception, including those thrown inside fetchConfig, is logged and turned
                // into null so the caller carries on without an image.
                Log.w(TAG, "场景截图上传异常（降级为无图）: ${e.message}")
                return@withContext null
            }
        }
}
