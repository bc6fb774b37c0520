// Stands in for the lifecycle library's mutable live data (renamed): its value and whether it
// has active observers.
package androidx.lifecycle;

public class C_2 {
    public volatile Object value;
    public volatile boolean active;
}
