/*
 * Binds at construction to one of two identifier services and later returns the identifier from
 * getOaid. The mode decides both the bind and the read. Mode 1 binds by component and action, and
 * other modes bind by action and package. Mode 0 reads result as a String, and other modes read
 * the value of a Result. The volatile state records the bind outcome, and getOaid may block on
 * lock for up to 3 seconds while a bind is pending. getSignatureHash separately hashes the app's
 * signing certificate.
 */
package app.obvilix;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;

import java.security.MessageDigest;

import oaid.Result;
import support.IdServiceConnection;
import trace.Log2;

public final class OaidFetcher implements IdSupplier {
    public static boolean isHuaweiSupported;
    public static boolean isOppoSupported;

    public final int mode;

    /**
     * 0 while the constructor runs, 1 after bindService reported success, 2 when binding failed or
     * threw; getOaid waits only in state 1.
     */
    public volatile int state;
    /**
     * This class assigns only null here; getOaid returns whatever is present when it reads it.
     */
    public volatile Object result;
    public final Object lock;
    public final Context context;
    public final ServiceConnection connection;

    public OaidFetcher(Context context, int mode) {
        this.mode = mode;
        switch (mode) {
            case 1: {
                boolean bound = false;
                this.state = 0;
                this.result = null;
                this.lock = new Object();
                this.context = context;
                this.connection = new IdServiceConnection(2, this);
                Intent intent = new Intent();
                intent.setClassName("com.heytap.openid", "com.heytap.openid.IdentifyService");
                intent.setAction("action.com.heytap.openid.OPEN_ID_SERVICE");
                int newState = 1;
                try {
                    // Flag 1 is Context.BIND_AUTO_CREATE; a thrown exception is swallowed and
                    // leaves bound false, so state becomes 2.
                    bound = context.bindService(intent, this.connection, 1);
                }
                catch (Exception e) {
                }

                if (!bound) {
                    newState = 2;
                }

                this.state = newState;
                return;
            }
            default: {
                boolean bound = false;
                this.state = 0;
                this.result = null;
                this.lock = new Object();
                this.context = context;
                this.connection = new IdServiceConnection(1, this);
                Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE");
                intent.setPackage("com.huawei.hwid");
                int newState = 1;
                try {
                    bound = context.bindService(intent, this.connection, 1);
                }
                catch (Exception e) {
                }

                if (!bound) {
                    newState = 2;
                }

                this.state = newState;
                return;
            }
        }
    }

    @Override
    public final boolean isSupported() {
        // Both flags are static, so every fetcher with the same mode reports the same value.
        switch (this.mode) {
            case 0:
                return isHuaweiSupported;
            default:
                return isOppoSupported;
        }
    }

    @Override
    public final String getOaid() {
        switch (this.mode) {
            case 0: {
                // Waits only while the bind is pending and the caller is not on the main looper's
                // thread, so the UI thread never blocks; a thread without a looper also waits.
                if (this.state == 1 && Looper.myLooper() != Looper.getMainLooper()) {
                    synchronized (this.lock) {
                        try {
                            Log2.d("huawei's getOAID wait...");
                            // Ends on a notify of lock, a spurious wakeup or the 3000 ms timeout;
                            // an interrupt is swallowed and result is returned as it stands,
                            // possibly null.
                            this.lock.wait(3000);
                        } catch (Exception e) {
                        }
                    }
                }
                return (String) this.result;
            }
            default: {
                if (this.state == 1 && Looper.myLooper() != Looper.getMainLooper()) {
                    synchronized (this.lock) {
                        try {
                            Log2.d("oppo's getOAID wait...");
                            this.lock.wait(3000);
                        } catch (Exception e) {
                        }
                    }
                }

                // A null result returns null instead of dereferencing value.
                return (this.result == null ? null : ((Result) this.result).value);
            }
        }
    }

    /**
     * Hex SHA-1 of the first signing certificate, 40 lowercase characters. Any failure returns an
     * empty string.
     */
    public static String getSignatureHash(OaidFetcher fetcher) {
        Context context = fetcher.context;
        try {
            Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            StringBuilder builder = new StringBuilder();
            byte[] bytes = digest.digest(signatures[0].toByteArray());
            for (int i = 0; i < bytes.length; ++i) {
                // ORing 256 into the unsigned byte forces three hex digits, so substring(1, 3)
                // keeps two with a leading zero: 0x0A gives 266, "10a", then "0a"; -1 gives 511,
                // "1ff", then "ff".
                builder.append(Integer.toHexString(bytes[i] & 0xFF | 256).substring(1, 3));
            }
            return builder.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
