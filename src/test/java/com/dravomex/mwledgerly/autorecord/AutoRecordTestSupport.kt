/*
 * Shared fixture for the auto-record tests. setUp resets the stats singleton, starts LedgerServer
 * on a free local port, stores a logged-in user, a book and the server address in the Flutter
 * preferences, and gives the active network internet capability. screen paints a phone screenshot
 * PNG and hands it to host.DeviceScreen. startBall brings up the floating ball service. waitFor
 * advances the main looper until a condition holds and reports the overlay text on timeout.
 * windowViews and overlayTexts read what Robolectric's window manager is showing.
 */
package com.dravomex.mwledgerly.autorecord

import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.File
import java.net.ServerSocket
import java.time.Duration
import javax.imageio.ImageIO
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowWindowManagerImpl
import server.LedgerServer

/** 测试公共部分：服务端替身、登录态、网络、手机屏幕 PNG、等待主线程。 */
object AutoRecordTestSupport {

    fun setUp(user: String = "u1", book: String = "b1"): Application {
        val app = RuntimeEnvironment.getApplication()
        freshStats()
        // Binding to port 0 lets the OS choose a free port; the socket is closed again before
        // LedgerServer starts on that port.
        val port = ServerSocket(0).use { it.localPort }
        LedgerServer.start(port)
        // Keys carry the "flutter." prefix inside FlutterSharedPreferences, the layout Flutter's
        // shared_preferences plugin uses; commit writes synchronously, so the values are readable
        // at once.
        app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
            .putString("flutter.userID", user).putString("flutter.currentBookUUID", book)
            .putString("flutter.auto_record_server", "http://127.0.0.1:$port").commit()
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // The active network gets internet capability, so connectivity checks report a connection.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        return app
    }

    /** 丢弃统计单例，如同 App 重启后重新读取存储的统计 */
    fun freshStats(): StatsManager {
        // Clearing the private static instance makes the next getInstance build a new manager from
        // the stored figures.
        StatsManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        return StatsManager.getInstance(RuntimeEnvironment.getApplication())
    }

    /** 已发出的通知 id 的正文 */
    fun notificationText(id: Int): String? =
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
            .getNotification(id)?.extras?.getString("android.text")

    /** 启动悬浮球服务，返回悬浮球 */
    fun startBall(): FloatingBallView {
        // The extras carry RESULT_OK and an empty data Intent as the screen-capture permission
        // result.
        val intent = Intent(AutoRecordFloatingService.ACTION_START)
            .putExtra(AutoRecordFloatingService.EXTRA_RESULT_CODE, Activity.RESULT_OK)
            .putExtra(AutoRecordFloatingService.EXTRA_DATA, Intent())
        Robolectric.buildService(AutoRecordFloatingService::class.java, intent).create().startCommand(0, 1)
        // single() throws unless exactly one FloatingBallView is in the window manager.
        return windowViews().filterIsInstance<FloatingBallView>().single()
    }

    /** 手机屏幕：白底上的几行文字（空列表即纯色屏） */
    fun screen(vararg lines: String): String {
        // The canvas is 540 by 1200 pixels, white. Line i is drawn at x 60 with its baseline at
        // 200 + 120·i, so three lines sit at 200, 320 and 440.
        val img = BufferedImage(540, 1200, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = Color.WHITE
        g.fillRect(0, 0, 540, 1200)
        g.color = Color.BLACK
        g.font = Font("WenQuanYi Micro Hei", Font.PLAIN, 36)
        lines.forEachIndexed { i, s -> g.drawString(s, 60, 200 + i * 120) }
        g.dispose()
        val f = File.createTempFile("screen", ".png")
        ImageIO.write(img, "png", f)
        host.DeviceScreen.show(f.path)
        return f.path
    }

    fun waitFor(timeoutMs: Long = 30000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        // Each poll advances the main looper's clock by 100 ms and sleeps 20 ms of real time so
        // background threads can progress; after the deadline, check throws IllegalStateException
        // carrying the overlay text.
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "等待超时: " + overlayTexts() }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** 当前悬浮窗中的全部文字 */
    fun overlayTexts(): String = windowViews().joinToString(" | ") { texts(it) }

    fun windowViews(): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(RuntimeEnvironment.getApplication().getSystemService(android.view.WindowManager::class.java)).views

    /**
     * Walks the views depth-first. Groups join their children with spaces, TextViews give their
     * text and other views an empty string, so the result can hold extra spaces.
     */
    private fun texts(v: View): String = when (v) {
        is ViewGroup -> (0 until v.childCount).joinToString(" ") { texts(v.getChildAt(it)) }
        is TextView -> v.text.toString()
        else -> ""
    }
}
