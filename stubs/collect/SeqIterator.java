// Stands in for the collections library's unmodifiable iterator.
package collect;

import java.util.Iterator;

public interface SeqIterator extends Iterator<Object> {
}
