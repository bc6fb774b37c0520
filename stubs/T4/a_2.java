// Stands in for Tink's util.Bytes (renamed T4.a): an immutable byte string, hands on to it.
package T4;

import com.google.crypto.tink.util.Bytes;

public final class a_2 {
    public final Bytes a;

    public a_2(Bytes a) {
        this.a = a;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof a_2 && ((a_2) o).a.equals(a);
    }

    @Override
    public int hashCode() {
        return a.hashCode();
    }
}
