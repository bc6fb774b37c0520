// Stands in for the collections library's immutable list: its shared empty iterator.
package collect;

import java.util.NoSuchElementException;

public abstract class ImmutableSeq {
    public static final SeqIterator EMPTY_ITERATOR = new SeqIterator() {
        @Override
        public boolean hasNext() {
            return false;
        }

        @Override
        public Object next() {
            throw new NoSuchElementException();
        }
    };
}
