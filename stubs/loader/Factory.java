// Stands in for a renamed multi-kind loader factory.
package loader;

public class Factory {
    public final int kind;

    public Factory(int kind) {
        this.kind = kind;
    }
}
