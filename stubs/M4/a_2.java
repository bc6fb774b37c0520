// Stands in for Tink's KeyParser (renamed M4.a) registered for the type URL a, with its parse
// function b.
package M4;

public final class a_2 {
    public final T4.a_2 a;
    public final A1.c_2 b;

    public a_2(T4.a_2 a, A1.c_2 b) {
        this.a = a;
        this.b = b;
    }
}
