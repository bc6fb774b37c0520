// Stands in for the collections library's list builder with an expected size.
package collect;

public class SeqBuilder extends ValueBucket {
    public SeqBuilder(int expectedSize) {
        super(expectedSize);
    }
}
