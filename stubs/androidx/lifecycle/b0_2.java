// Stands in for the lifecycle library's view-model store (renamed): models by key.
package androidx.lifecycle;

import java.util.LinkedHashMap;

public class b0_2 {
    public final LinkedHashMap<String, W_2> a = new LinkedHashMap<>();
}
