// Stands in for the media library's track selection parameters (renamed q1.j): the viewport's width e
// and height f (Integer.MAX_VALUE: no limit), and whether its orientation may change h.
package q1;

public final class j_2 {
    public final int e;
    public final int f;
    public final boolean h;

    public j_2(int e, int f, boolean h) {
        this.e = e;
        this.f = f;
        this.h = h;
    }
}
