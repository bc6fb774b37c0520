// Stands in for the media library's loudness parameter updater; DEFAULT keeps the system's values.
package audioparams;

import android.os.Bundle;

public class ParameterUpdater {
    public static final ParameterUpdater DEFAULT = new ParameterUpdater();

    public Bundle update(Bundle parameters) {
        return parameters;
    }
}
