// Stands in for the lifecycle library's mutable creation extras: starts from a copy of others.
package viewmodelextras;

public final class MutableExtras extends Extras {
    public MutableExtras(Extras initial) {
        map.putAll(initial.map);
    }
}
