// Stands in for the log library's Base64 with a rotated alphabet.
package logcipher;

public final class ShiftedBase64 {
    public static final char[] BASE_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
    public static final char LOW_TWO_BITS = 0x03;
    public static final char LOW_FOUR_BITS = 0x0f;
    public static final char LOW_SIX_BITS = 0x3f;
    public int offset;
    public char[] alphabet;
}
