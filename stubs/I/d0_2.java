// Stands in for CameraX's closed-surface exception (renamed I.d0).
package I;

public final class d0_2 extends Exception {
    public d0_2(String message) {
        super(message);
    }
}
