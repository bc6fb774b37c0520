// Stands in for the media player's device-id listener: the context's new device id becomes the
// player's virtual device id.
package playback;

import java.util.function.IntConsumer;

import app.obvilix.MultiTypeHolder;

public final class DeviceIdListener implements IntConsumer {
    private final MultiTypeHolder holder;

    public DeviceIdListener(MultiTypeHolder holder) {
        this.holder = holder;
    }

    @Override
    public void accept(int deviceId) {
        ((PlayerImpl) holder.getThird()).virtualDeviceId = deviceId;
    }
}
