package com.dravomex.mwledgerly.autorecord;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravomex.mwledgerly.R;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {host.ShadowScreenProjectionManager.class, host.ShadowScreenImageReader.class})
public class AutoRecordBridgeTest extends AutoRecordHarness {
    void grantNotifications(boolean on) {
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(on);
    }

    @Test
    public void permissions() {
        ShadowSettings.setCanDrawOverlays(true);
        grantNotifications(false);
        assertEquals(map("overlay", true, "notification", false, "batteryOptimizationDisabled", false), call("checkPermissions", null));

        assertEquals(true, call("requestOverlayPermission", null));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, opened.get(opened.size() - 1).getAction());
        assertEquals(true, call("requestNotificationPermission", null));
        ShadowActivity.PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
        assertEquals(10088, req.requestCode);
        activity.onRequestPermissionsResult(10088, req.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("onPermissionChanged {type=notification, granted=false}", invokes.get(invokes.size() - 1));

        assertEquals(false, call("isAccessibilityEnabled", null));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "other/.Svc:" + app.getPackageName() + "/" + AutoRecordAccessibilityService.class.getName());
        assertEquals(true, call("isAccessibilityEnabled", null));
    }

    @Test
    public void floatingBallMode() {
        ShadowSettings.setCanDrawOverlays(false);
        assertEquals(false, call("startFloatingBall", null));
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(true, call("startFloatingBall", null));
        assertEquals(true, call("isFloatingBallIdleActive", null));
        startBall();
        assertEquals(false, call("isFloatingBallIdleActive", null));
        assertEquals(true, call("isServiceRunning", null));
        assertTrue(invokes.contains("onServiceStateChanged {service=floatingBall, active=true}"));
        Service service = services.get(AutoRecordFloatingService.class.getName()).get();
        FloatingBallView ball = ReflectionHelpers.getField(service, "floatingBallView");
        assertTrue(ball.isAttachedToWindow());

        // 投影被系统停止：点击悬浮球后服务停止，空闲球恢复
        ((ServiceScreenCapture) ReflectionHelpers.getField(service, "screenCaptureServiceHelper")).release();
        pump();
        ball.performClick();
        pump();
        assertEquals(false, call("isServiceRunning", null));
        assertEquals(true, call("isFloatingBallIdleActive", null));
        assertTrue(invokes.contains("onServiceStateChanged {service=floatingBall, active=false}"));

        assertEquals(true, call("stopFloatingBall", null));
        assertEquals(false, call("isFloatingBallIdleActive", null));
    }

    @Test
    public void tileMode() throws Exception {
        AutoRecordTestSupport.INSTANCE.setUp("u1", "b1");
        ShadowSettings.setCanDrawOverlays(true);
        grantNotifications(false);
        assertEquals(false, call("startTileCaptureService", null));
        grantNotifications(true);
        call("updateMonthlyStats", map("expense", 12.5, "income", 3.0));
        assertEquals(true, call("startTileCaptureService", null));
        assertEquals(true, call("isTileCaptureRunning", null));
        assertEquals("NOTIFICATION_TILE", call("getActiveAutoRecordMode", null));
        assertEquals("12.50", shown(R.id.stats_expense));
        assertEquals("3.00", shown(R.id.stats_income));
        // 服务器的本月数字（空账本）取代本地数字
        for (int i = 0; i < 100 && !shown(R.id.stats_expense).equals("0.00"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals("0.00", shown(R.id.stats_expense));
        assertEquals(true, call("stopTileCaptureService", null));
        assertEquals(false, call("isTileCaptureRunning", null));
        server.LedgerServer.stop();
    }

    String shown(int id) {
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(AutoRecordCaptureService.NOTIFICATION_ID);
        return ((TextView) n.bigContentView.apply(app, new FrameLayout(app)).findViewById(id)).getText().toString();
    }

    @Test
    public void modeRules() {
        ShadowSettings.setCanDrawOverlays(true);
        grantNotifications(true);
        // 授权期间无障碍开启：悬浮球服务拒绝启动，不显示悬浮球，空闲球仍在
        call("startFloatingBall", null);
        ((FloatingBallView) ReflectionHelpers.getStaticField(AutoRecordBridge.class, "idleBallView")).performClick();
        pump();
        ServiceController<AutoRecordAccessibilityService> a11y = connectA11y();
        consent(true);
        assertEquals(true, call("isFloatingBallIdleActive", null));
        assertEquals("ACCESSIBILITY", call("getActiveAutoRecordMode", null));
        assertEquals(false, call("startFloatingBall", null));
        assertEquals(false, call("startTileCaptureService", null));
        a11y.get().onUnbind(new Intent());
        startBall();
        assertEquals("FLOATING_BALL", call("getActiveAutoRecordMode", null));
        assertEquals(true, call("stopActiveAutoRecordMode", null));
        assertEquals("NONE", call("getActiveAutoRecordMode", null));
        assertEquals(false, call("isServiceRunning", null));
    }

    @Test
    public void data() {
        assertEquals(new java.util.ArrayList<>(AutoRecordAccessibilityService.Companion.getSUPPORTED_PACKAGES()), call("getEnabledApps", null));
        assertEquals(true, call("updateEnabledApps", map("apps", Arrays.asList("com.tencent.mm"))));
        assertEquals(Arrays.asList("com.tencent.mm"), call("getEnabledApps", null));
        assertEquals("error INVALID_ARGS", call("updateEnabledApps", map()));

        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertEquals(true, call("enableServiceNotification", null));
        assertEquals(true, call("isServiceNotificationEnabled", null));
        assertNotNull(shadowOf(nm).getNotification(9527));
        call("disableServiceNotification", null);
        assertEquals(false, call("isServiceNotificationEnabled", null));
        assertNull(shadowOf(nm).getNotification(9527));

        AutoRecordBridge.Companion.recordPendingDeepLink("/auto-record");
        assertEquals("/auto-record", call("consumePendingDeepLink", null));
        assertNull(call("consumePendingDeepLink", null));

        assertEquals("unanswered", call("requestMediaProjection", null));
        consent(true);
        assertEquals(true, answer);
    }
}
