/*
 * Immutable pair of a one-byte tag and an int length.
 */
package app.obvilix;

public final class ByteIntPair {
    public final byte tag;
    public final int length;
    public ByteIntPair(byte tag, int length) {
        this.tag = tag;
        this.length = length;
    }
}
