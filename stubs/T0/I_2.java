// Stands in for the media library's util (renamed T0.I): g divides rounding up.
package T0;

public final class I_2 {
    private I_2() {
    }

    public static int g(int numerator, int denominator) {
        return (numerator + denominator - 1) / denominator;
    }
}
