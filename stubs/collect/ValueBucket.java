// Stands in for the collections library's collection builder: the values gathered under one key.
package collect;

import java.util.ArrayList;

public abstract class ValueBucket extends ArrayList<Object> {
    protected ValueBucket(int expectedSize) {
        super(expectedSize);
    }
}
