// Stands in for CameraX's context helper.
package common;

import android.content.Context;

public final class ContextUtil {
    private ContextUtil() {
    }

    public static Context getApplicationContext(Context context) {
        return context == null ? null : context.getApplicationContext();
    }
}
