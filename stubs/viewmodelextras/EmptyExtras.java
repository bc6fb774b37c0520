// Stands in for the lifecycle library's empty creation extras.
package viewmodelextras;

public final class EmptyExtras extends Extras {
    public static final EmptyExtras INSTANCE = new EmptyExtras();

    private EmptyExtras() {
    }
}
