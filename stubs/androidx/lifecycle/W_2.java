// Stands in for the lifecycle library's view model (renamed): b() clears it; a saved-state
// registry may be attached.
package androidx.lifecycle;

public class W_2 {
    public boolean cleared;
    public Object registry;
    public Object lifecycle;

    public void b() {
        cleared = true;
    }
}
