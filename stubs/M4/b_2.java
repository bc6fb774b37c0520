// Stands in for Tink's KeySerializer (renamed M4.b) registered for the key class a.
package M4;

public final class b_2 {
    public final Class a;

    public b_2(Class a) {
        this.a = a;
    }
}
