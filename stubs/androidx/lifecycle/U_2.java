// Stands in for the lifecycle library's saved-state view-model factory (renamed): the lifecycle
// (d) and saved-state registry (e) it attaches to models.
package androidx.lifecycle;

public abstract class U_2 implements Z_2 {
    public Object d;
    public Object e;
}
