// Stands in for Tink's Parameters base (renamed F4.b); a is CryptoFormat's empty RAW prefix.
package F4;

public abstract class b_2 {
    public static final byte[] a = new byte[0];
}
