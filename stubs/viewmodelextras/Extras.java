// Stands in for the lifecycle library's view-model creation extras.
package viewmodelextras;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Extras {
    public final Map<Object, Object> map = new LinkedHashMap<>();
}
