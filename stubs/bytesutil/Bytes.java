// Stands in for Tink's immutable byte sequence: a copy of the bytes.
package bytesutil;

public final class Bytes {
    public final byte[] array;

    private Bytes(byte[] array) {
        this.array = array;
    }

    public static Bytes copyFrom(byte[] data) {
        return new Bytes(data.clone());
    }
}
