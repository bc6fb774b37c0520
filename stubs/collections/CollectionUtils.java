// Renamed kotlin.collections helpers: hands on to kotlin-stdlib.
package collections;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static <T> T single(List<? extends T> list) {
        return CollectionsKt.single(list);
    }
}
