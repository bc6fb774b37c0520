// Stands in for the collections library's compact insertion-ordered map.
package collect;

import java.util.LinkedHashMap;

public class ValueStore extends LinkedHashMap<Object, Object> {
    public static ValueStore create() {
        return new ValueStore();
    }
}
