// Stands in for the OAID SDK's renamed id-service connection: asks the bound vendor id service
// (kind 1 Huawei, 2 Oppo, which also sends the app's package and signature hash) for the id,
// hands it to the fetcher and wakes the thread waiting in getOaid.
package support;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import app.obvilix.OaidFetcher;
import oaid.Result;
import trace.Log2;

public final class IdServiceConnection implements ServiceConnection {
    public final int kind;
    public final OaidFetcher fetcher;

    public IdServiceConnection(int kind, OaidFetcher fetcher) {
        this.kind = kind;
        this.fetcher = fetcher;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            if (kind == 2) {
                data.writeString(fetcher.context.getPackageName());
                data.writeString(OaidFetcher.getSignatureHash(fetcher));
            }
            binder.transact(1, data, reply, 0);
            reply.readException();
            String id = reply.readString();
            if (kind == 2) {
                fetcher.result = new Result(id);
                OaidFetcher.isOppoSupported = id != null;
            } else {
                fetcher.result = id;
                OaidFetcher.isHuaweiSupported = id != null;
            }
        } catch (Exception e) {
            Log2.d("id service call failed: " + e);
        } finally {
            data.recycle();
            reply.recycle();
            synchronized (fetcher.lock) {
                fetcher.lock.notifyAll();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
