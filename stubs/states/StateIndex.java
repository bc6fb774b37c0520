// Stands in for the compiler's switch map of CameraX's init states (1..5 to 0..4).
package states;

public final class StateIndex {
    private StateIndex() {
    }

    public static int of(int initState) {
        return initState - 1;
    }
}
