// Stands in for the push SDK's renamed layout holder of the pure banner/picture view.
package layouts;

import android.content.Context;

import resources.ResourceUtils;

public final class PureBigViewLayout {
    public static int getLayoutId(Context context) {
        return ResourceUtils.getResourceId(context, context, "push_pure_bigview", "layout");
    }
}
