/*
 * Exercises AutoRecordNetworkHelper and the recognition pipeline against LedgerServer.
 * billRequestRoundTrip sends recognition requests through a forced failure, a text with no bill, a
 * monthly stats fetch and a blank user, then parses a response with null fields.
 * sceneScreenshotGoesOutAsPhotos runs a minimal BaseAutoRecordService twice with scene screenshots
 * on. It checks that the first stored bill carries an uploaded photo URL and that the second, sent
 * after a forced failure, carries none.
 */
package com.dravomex.mwledgerly.autorecord

import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.json.JSONObject
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import com.dravomex.mwledgerly.R
import server.LedgerServer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NetworkHelperTest {

    @After
    fun tearDown() = LedgerServer.stop()

    /** 加密请求、失败重试一次、gzip 与仅加密两种响应、业务码、月度统计 */
    @Test
    fun billRequestRoundTrip() = runBlocking {
        val app = AutoRecordTestSupport.setUp()
        // The next request fails, so a bill arriving below shows that the retry succeeded.
        LedgerServer.failNext(1)
        val bill = AutoRecordNetworkHelper.recognizeBill(app, listOf("支付成功", "-25.00", "星巴克咖啡"))
        assertEquals("bill", bill.data!![0].type)
        // The screen shows "-25.00" but the amount comes back positive, as 25.0.
        assertEquals(25.0, bill.data!![0].amount, 0.001)
        // The merchant name must not appear in any log line.
        assertTrue(ShadowLog.getLogs().none { it.msg.contains("星巴克") })
        assertEquals("none", AutoRecordNetworkHelper.recognizeBill(app, listOf("你好")).data!![0].type)
        // The one 25.00 bill is the only amount counted; the unrecognised text adds nothing, so
        // the second figure stays 0.0.
        assertEquals(Pair(25.0, 0.0), AutoRecordNetworkHelper.fetchMonthlyStats(app))
        // A user id of one space counts as not logged in, which gives code 40001 and "请先登录".
        app.getSharedPreferences("FlutterSharedPreferences", 0).edit().putString("flutter.userID", " ").commit()
        val e = runCatching { AutoRecordNetworkHelper.recognizeBill(app, listOf("-1.00")) }.exceptionOrNull()
        assertTrue(e is BusinessException && e.code == "40001" && e.message == "请先登录")
        // 服务器以 JSON null 省略的文字字段按缺失处理
        val nulls = AutoRecordResponse.fromJson(JSONObject("""{"code":"5","msg":null,"data":[{"type":"bill","billTypeName":null,"billTypeTwoName":null}]}"""))
        assertEquals(null, nulls.msg)
        // With both category names null, the full name falls back to "未分类".
        assertEquals("未分类", nulls.data!![0].fullCategoryName)
    }

    /** 场景截图开启：存储配置 → 签名 PUT → CDN 地址随 photos 发出；配置失败时不带图 */
    @Test
    fun sceneScreenshotGoesOutAsPhotos() {
        val app = AutoRecordTestSupport.setUp()
        app.getSharedPreferences("FlutterSharedPreferences", 0).edit()
            .putBoolean("flutter.auto_record_scene_screenshot", true).commit()
        // Overrides only what the base class requires; the notification is the base builder's,
        // unchanged.
        val core = object : BaseAutoRecordService() {
            override val serviceType = ServiceType.FLOATING_BALL
            override val tag = "test"
            override val notificationId = 1
            override val channelId = "c"
            override val channelNameResId = R.string.autorecord_channel_name
            override val channelDescResId = R.string.autorecord_channel_desc
            override fun onServiceDestroy() {}
            override fun buildNotification(statusText: String?) = buildBaseNotification().build()
        }
        core.attach(app)
        // First pass: nothing fails, so the bill carries a photo. Second pass: one forced failure
        // hits the storage configuration, and the bill is still sent without photos. The two
        // screens have different amounts, so they do not match each other.
        for (failConfig in listOf(false, true)) {
            AutoRecordTestSupport.screen("支付成功", if (failConfig) "-9.00" else "-18.00", "地铁")
            if (failConfig) LedgerServer.failNext(1)
            var done = false
            // The completion callback sets done, and waitFor polls it.
            core.runRecognitionPipeline(host.DeviceScreen.capture()!!, System.currentTimeMillis(), { done = true })
            AutoRecordTestSupport.waitFor { done }
        }
        // Destructuring takes the first two stored bills, in the order the two passes made them.
        val (withPhoto, without) = LedgerServer.bills("u1", "b1")
        val url = withPhoto.getString("photos")
        val key = url.substringAfter("/cdn/")
        // The key after "/cdn/" must lie under "mwbill/photo/", and the uploaded object must
        // exceed 1000 bytes.
        assertTrue(url, key.startsWith("mwbill/photo/") && LedgerServer.`object`(key)!!.size > 1000)
        // optString returns "" when photos is absent.
        assertEquals("", without.optString("photos"))
    }
}
