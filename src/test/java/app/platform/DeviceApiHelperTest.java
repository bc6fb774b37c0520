package app.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.AudioAttributes;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.view.Window;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceApiHelperTest {
  @Test
  public void versionGatedCallsTakeEffect() {
    AudioAttributes.Builder audio = new AudioAttributes.Builder();
    DeviceApiHelper.allowCapture(audio);
    DeviceApiHelper.muteHapticChannels(audio);
    AudioAttributes attrs = audio.build();
    assertEquals(AudioAttributes.ALLOW_CAPTURE_BY_ALL, attrs.getAllowedCapturePolicy());
    assertTrue(attrs.areHapticChannelsMuted());

    Window window = Robolectric.buildActivity(Activity.class).setup().get().getWindow();
    DeviceApiHelper.disableNavigationBarContrast(window);
    DeviceApiHelper.disableStatusBarContrast(window);
    assertFalse(window.isNavigationBarContrastEnforced());
    assertFalse(window.isStatusBarContrastEnforced());

    SignalStrength signal = new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(),
        new CellSignalStrengthWcdma(-80, 0, -90, -10), new CellSignalStrengthTdscdma(),
        new CellSignalStrengthLte(), new CellSignalStrengthNr());
    assertEquals(1, DeviceApiHelper.getWcdmaSignalStrengths(signal).size());
    assertTrue(DeviceApiHelper.getLteSignalStrengths(signal).isEmpty());
    assertTrue(DeviceApiHelper.getCdmaSignalStrengths(signal).isEmpty());
  }
}
