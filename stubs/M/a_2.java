// Stands in for CameraX's AsyncFunction (renamed M.a): turns an input into a future.
package M;

public interface a_2 {
    E4.d_2 apply(Object input);
}
