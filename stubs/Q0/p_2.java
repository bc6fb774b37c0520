// Stands in for the media library's track format (renamed Q0.p): its width u and height v_3 (-1 when
// unknown).
package Q0;

public final class p_2 {
    public final int u;
    public final int v_3;

    public p_2(int u, int v_3) {
        this.u = u;
        this.v_3 = v_3;
    }
}
