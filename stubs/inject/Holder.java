// Stands in for the injector's instance factory: a provider holding one ready instance.
package inject;

public class Holder {
    public final Object instance;

    public Holder(Object instance) {
        this.instance = instance;
    }
}
