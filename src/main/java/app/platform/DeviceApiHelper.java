/*
 * Static pass-throughs that set audio builder options, turn off system bar contrast enforcement on
 * a window, and pull the entries for one cell technology out of a SignalStrength. The class holds
 * no state, and each method only forwards its argument to the matching platform call.
 */
package app.platform;

import android.media.AudioAttributes;
import android.media.AudioTrack;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.view.Window;

import java.util.List;

/** Wraps version-gated Android APIs. */
public abstract class DeviceApiHelper {
    /**
     * Any app may record this playback.
     */
    public static void allowCapture(AudioAttributes.Builder builder) {
        builder.setAllowedCapturePolicy(AudioAttributes.ALLOW_CAPTURE_BY_ALL);
    }

    /**
     * Stops the system from keeping the navigation bar readable against this window's content.
     */
    public static void disableNavigationBarContrast(Window window) {
        window.setNavigationBarContrastEnforced(false);
    }

    /**
     * Keeps only the WCDMA entries of the reading and returns them as an untyped list, which is
     * empty when no such cell is reported.
     */
    public static List getWcdmaSignalStrengths(SignalStrength signalStrength) {
        return signalStrength.getCellSignalStrengths(CellSignalStrengthWcdma.class);
    }

    public static List getLteSignalStrengths(SignalStrength signalStrength) {
        return signalStrength.getCellSignalStrengths(CellSignalStrengthLte.class);
    }

    public static void muteHapticChannels(AudioAttributes.Builder builder) {
        builder.setHapticChannelsMuted(true);
    }

    /**
     * Forwards the flag unchanged, so false leaves this track non-offloaded.
     */
    public static void applyOffloadedPlayback(AudioTrack.Builder builder, boolean enabled) {
        builder.setOffloadedPlayback(enabled);
    }

    public static void disableStatusBarContrast(Window window) {
        window.setStatusBarContrastEnforced(false);
    }

    public static List getCdmaSignalStrengths(SignalStrength signalStrength) {
        return signalStrength.getCellSignalStrengths(CellSignalStrengthCdma.class);
    }
}
