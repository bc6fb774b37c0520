// Stands in for a merged lambda class (renamed A1.c); a selects the function (16: AES-SIV key parse).
package A1;

public final class c_2 {
    public final int a;

    public c_2(int a) {
        this.a = a;
    }
}
