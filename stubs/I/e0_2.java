// Stands in for CameraX's deferrable surface (renamed I.e0): d takes it (counts a use), b lets it go;
// a closed surface cannot be taken.
package I;

public class e0_2 {
    public int a;
    public boolean c;

    public synchronized void d() throws d0_2 {
        if (c) throw new d0_2("surface is closed");
        a++;
    }

    public synchronized void b() {
        if (a == 0) throw new IllegalStateException("surface released more often than taken");
        a--;
    }
}
