// Stands in for a set of flag bits (java.util.BitSet).
package flags;

import java.util.BitSet;

public class Sink extends BitSet {
    public Sink(int nbits) {
        super(nbits);
    }
}
