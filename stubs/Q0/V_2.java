// Stands in for the media library's track group (renamed Q0.V): a formats d.
package Q0;

public final class V_2 {
    public final int a;
    public final p_2[] d;

    public V_2(p_2... d) {
        this.a = d.length;
        this.d = d;
    }
}
