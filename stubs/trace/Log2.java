// Stands in for the OAID SDK's renamed debug logger: hands on to android.util.Log.
package trace;

import android.util.Log;

public final class Log2 {
    public static void d(String msg) {
        Log.d("OAID", msg);
    }
}
