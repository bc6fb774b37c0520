// Stands in for the push SDK's renamed resource lookup: a resource id by name and type, from the
// first context's resources in the second context's package (0 when there is none).
package resources;

import android.content.Context;

public final class ResourceUtils {
    public static int getResourceId(Context context, Context packageContext, String name, String type) {
        return context.getResources().getIdentifier(name, type, packageContext.getPackageName());
    }
}
