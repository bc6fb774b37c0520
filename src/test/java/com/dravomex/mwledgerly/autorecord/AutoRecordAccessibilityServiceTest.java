package com.dravomex.mwledgerly.autorecord;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import host.DeviceScreen;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {host.ShadowAccessibilitySystem.class, host.ShadowScreenshotBitmap.class})
public class AutoRecordAccessibilityServiceTest extends AutoRecordHarness {
    ServiceController<AutoRecordAccessibilityService> a11y;

    void event(String pkg) {
        AccessibilityEvent e = new AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        e.setPackageName(pkg);
        a11y.get().onAccessibilityEvent(e);
        pump();
    }

    int captures() {
        return StatsManager.getInstance(app).getCaptureCount();
    }

    static String screen() throws Exception {
        File f = File.createTempFile("screen", ".png");
        ImageIO.write(new BufferedImage(360, 640, BufferedImage.TYPE_INT_RGB), "png", f);
        return f.getPath();
    }

    @Test
    public void connectCaptureRetryDisconnect() throws Exception {
        a11y = connectA11y();
        assertTrue(invokes.contains("onServiceStateChanged {service=accessibility, active=true}"));
        assertEquals("ACCESSIBILITY", call("getActiveAutoRecordMode", null));

        // 首次截屏无画面，500ms 后重试时画面已就绪
        DeviceScreen.show(null);
        int before = captures();
        event("com.tencent.mm");
        assertEquals(before, captures());
        DeviceScreen.show(screen());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        pump();
        assertEquals(before + 1, captures());

        a11y.get().onUnbind(new Intent());
        assertTrue(invokes.contains("onServiceStateChanged {service=accessibility, active=false}"));
        assertEquals("NONE", call("getActiveAutoRecordMode", null));
    }

    @Test
    public void eventFilter() throws Exception {
        a11y = connectA11y();
        DeviceScreen.show(screen());
        int before = captures();
        event("com.example.other");
        call("updateEnabledApps", map("apps", Arrays.asList("com.tencent.mm")));
        event("com.eg.android.AlipayGphone");
        assertEquals(before, captures());
        event("com.tencent.mm");
        assertEquals(before + 1, captures());
    }
}
