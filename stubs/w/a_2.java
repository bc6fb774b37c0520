// Stands in for CameraX's camera access exception (renamed w.a).
package w;

public final class a_2 extends Exception {
    public a_2(Throwable cause) {
        super(cause);
    }
}
