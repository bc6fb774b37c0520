package app.obvilix;

import android.content.Context;

import com.google.common.base.Supplier;

/**
 * Supplies the context it was built with.
 */
public final class ContextHolder implements Supplier {
    public final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }

    @Override
    public Object get() {
        return this.context;
    }
}
