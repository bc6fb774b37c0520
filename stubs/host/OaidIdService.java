// Device stand-in for the vendors' OAID id services (Huawei's and Oppo's): answers transaction 1
// with this device's advertising id, made once per service. A run registers onBind's binder for
// the vendors' intents (Robolectric: ShadowApplication.setComponentNameAndServiceForBindService).
package host;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import java.util.UUID;

public class OaidIdService extends Service {
    private final String oaid = UUID.randomUUID().toString();

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                if (code != 1) {
                    return false;
                }
                reply.writeNoException();
                reply.writeString(oaid);
                return true;
            }
        };
    }
}
