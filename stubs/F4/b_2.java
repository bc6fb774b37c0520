// Stands in for Tink's Parameters base (renamed F4.b).
package F4;

public abstract class b_2 {
}
