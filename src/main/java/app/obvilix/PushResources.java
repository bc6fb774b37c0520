package app.obvilix;

import android.content.Context;

/**
 * The push library's resources, looked up by name in the app's package.
 */
public final class PushResources {
    private static PushResources instance;
    public final Context context;

    private PushResources(Context context) {
        this.context = context;
    }

    public static synchronized PushResources get(Context context) {
        if (instance == null) {
            instance = new PushResources(context.getApplicationContext());
        }
        return instance;
    }

    public static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
